-- Pokeinfo_v19.sqlite, rebuilt on every build by scripts/android-resources.sh:
--   sqlite3 -bail target/assets/Pokeinfo_v19.sqlite < src/main/sql/pokeinfo.sql
-- A small hand-written data set: only the tables and columns that the app's queries read.
-- Formats the code parses: comma lists without spaces, integer damage factors (0/50/100/200),
-- 0/1 booleans, lowercase identifiers. Alternate forms have pokemon_id > max(pokemon_species_id).
-- Some columns must stay absent, or a "join ... using(x)" binds to the wrong table (see the
-- catalog, database.md section 5): e.g. no pokemon_id in species/dex tables, no type_id or
-- item_id in pokemon_moves, no description in stats or natures.

PRAGMA user_version = 19;

CREATE TABLE generations (generation_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE regions (region_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE subregions (subregion_id INTEGER PRIMARY KEY, region_id INTEGER NOT NULL, name TEXT NOT NULL, identifier TEXT NOT NULL);
CREATE TABLE version_groups (version_group_id INTEGER PRIMARY KEY, identifier TEXT NOT NULL, position INTEGER NOT NULL);
CREATE TABLE versions (version_id INTEGER PRIMARY KEY, version_group_id INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE types (type_id INTEGER PRIMARY KEY, identifier TEXT NOT NULL, name TEXT NOT NULL);
CREATE TABLE type_efficacy (damage_type_id INTEGER NOT NULL, target_type_id INTEGER NOT NULL, damage_factor INTEGER NOT NULL, PRIMARY KEY (damage_type_id, target_type_id));
CREATE TABLE damage_class (damage_class_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE stats (stat_id INTEGER PRIMARY KEY, short_name TEXT NOT NULL, is_battle_only INTEGER NOT NULL);
CREATE TABLE natures (name TEXT PRIMARY KEY, increased_stat_id INTEGER NOT NULL, decreased_stat_id INTEGER NOT NULL);
CREATE TABLE egg_groups (egg_group_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE abilities (ability_id INTEGER PRIMARY KEY, name TEXT NOT NULL, description TEXT NOT NULL, generation_id INTEGER NOT NULL);
CREATE TABLE pokedex (pokedex_id INTEGER PRIMARY KEY, identifier TEXT NOT NULL, name TEXT NOT NULL, version_id TEXT, is_main_series INTEGER NOT NULL);
CREATE TABLE pokemon_species (pokemon_species_id INTEGER PRIMARY KEY, name TEXT NOT NULL, genus TEXT NOT NULL, generation_id INTEGER NOT NULL,
    evolution_chain_id INTEGER NOT NULL, evolves_pokemon_species_id INTEGER, position INTEGER NOT NULL, is_baby INTEGER NOT NULL,
    gender_rate INTEGER NOT NULL, capture_rate INTEGER NOT NULL, base_happiness INTEGER NOT NULL, growth_rate TEXT NOT NULL, hatch_counter INTEGER NOT NULL);
CREATE TABLE pokemon (pokemon_id INTEGER PRIMARY KEY, pokemon_species_id INTEGER NOT NULL, is_default INTEGER NOT NULL, height INTEGER NOT NULL, weight INTEGER NOT NULL, base_experience INTEGER NOT NULL);
CREATE TABLE pokemon_dex_numbers (pokemon_species_id INTEGER NOT NULL, pokedex_id INTEGER NOT NULL, pokedex_number INTEGER NOT NULL, PRIMARY KEY (pokemon_species_id, pokedex_id));
CREATE TABLE pokemon_forms (pokemon_id INTEGER NOT NULL, form_identifier TEXT, name TEXT NOT NULL, is_default INTEGER NOT NULL, is_mega INTEGER NOT NULL, mega_stone_item_id INTEGER);
CREATE TABLE pokemon_types (pokemon_id INTEGER NOT NULL, type_id INTEGER NOT NULL, slot INTEGER NOT NULL, PRIMARY KEY (pokemon_id, slot));
CREATE TABLE pokemon_stats (pokemon_id INTEGER NOT NULL, stat_id INTEGER NOT NULL, base_value INTEGER NOT NULL, effort INTEGER NOT NULL, PRIMARY KEY (pokemon_id, stat_id));
CREATE TABLE pokemon_abilities (pokemon_id INTEGER NOT NULL, ability_id INTEGER NOT NULL, is_hidden INTEGER NOT NULL, slot INTEGER NOT NULL, PRIMARY KEY (pokemon_id, slot));
CREATE TABLE pokemon_egg_groups (pokemon_species_id INTEGER NOT NULL, egg_group_id INTEGER NOT NULL, PRIMARY KEY (pokemon_species_id, egg_group_id));
CREATE TABLE evolution_trigger (evolution_trigger_id INTEGER PRIMARY KEY, identifier TEXT NOT NULL);
CREATE TABLE pokemon_evolution (pokemon_evolution_id INTEGER PRIMARY KEY, pokemon_species_id INTEGER NOT NULL, evolution_trigger_id INTEGER NOT NULL,
    minimum_level INTEGER, minimum_happiness INTEGER, minimum_affection INTEGER, minimum_beauty INTEGER, minimum_candies INTEGER,
    critical_hits INTEGER, spin_holding_sweet INTEGER, damage_taken INTEGER, needs_overworld_rain INTEGER, time_of_day TEXT,
    known_move_id INTEGER, known_move_type_id INTEGER, location_id INTEGER, party_pokemon_species_id INTEGER, held_item_id INTEGER,
    trigger_item_id INTEGER, version_id INTEGER, region_id INTEGER, form_identifier TEXT, near_mossy_rock INTEGER, near_icy_rock INTEGER);
CREATE TABLE moves (move_id INTEGER PRIMARY KEY, name TEXT NOT NULL, type_id INTEGER NOT NULL, damage_class_id INTEGER NOT NULL, generation_id INTEGER NOT NULL,
    power INTEGER, accuracy INTEGER, pp INTEGER NOT NULL, priority INTEGER NOT NULL, effect_chance INTEGER, description TEXT NOT NULL,
    is_z_move INTEGER NOT NULL, z_move_id INTEGER, z_move_power INTEGER, z_move_effect TEXT);
CREATE TABLE pokemon_move_methods (pokemon_move_method_id INTEGER PRIMARY KEY, identifier TEXT NOT NULL);
CREATE TABLE pokemon_moves (pokemon_id INTEGER NOT NULL, move_id INTEGER NOT NULL, pokemon_move_method_id INTEGER NOT NULL, version_group_id TEXT NOT NULL, level INTEGER);
CREATE TABLE item_categories (item_category_id INTEGER PRIMARY KEY, identifier TEXT NOT NULL, name TEXT NOT NULL);
CREATE TABLE items (item_id INTEGER PRIMARY KEY, identifier TEXT NOT NULL, name TEXT NOT NULL, description TEXT NOT NULL, item_category_id INTEGER NOT NULL);
CREATE TABLE machines (item_id INTEGER NOT NULL, move_id INTEGER NOT NULL, version_group_id INTEGER NOT NULL, machine_number INTEGER NOT NULL, PRIMARY KEY (item_id, version_group_id));
CREATE TABLE locations (location_id INTEGER PRIMARY KEY, name TEXT NOT NULL, region_id INTEGER NOT NULL, subregion_id INTEGER, coords TEXT);
CREATE TABLE item_location (item_id INTEGER NOT NULL, location_id INTEGER NOT NULL, version_id TEXT NOT NULL, is_shop INTEGER NOT NULL);
CREATE TABLE pokemon_location_methods (pokemon_location_method_id INTEGER PRIMARY KEY, name TEXT NOT NULL, description TEXT NOT NULL);
CREATE TABLE pokemon_location_rarity (pokemon_location_rarity_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE pokemon_location_area (pokemon_location_area_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE pokemon_location_condition (pokemon_location_condition_id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE pokemon_location_condition_value (pokemon_location_condition_value_id INTEGER PRIMARY KEY, pokemon_location_condition_id INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE pokemon_location (pokemon_location_id INTEGER PRIMARY KEY, pokemon_id INTEGER NOT NULL, location_id INTEGER NOT NULL, generation_id INTEGER NOT NULL,
    version_id TEXT, pokemon_location_method_id INTEGER NOT NULL, pokemon_location_rarity_id INTEGER NOT NULL, pokemon_location_area_id INTEGER,
    min_level INTEGER, max_level INTEGER, pokemon_location_condition_value_id TEXT NOT NULL);
CREATE TABLE badges (badge_id INTEGER PRIMARY KEY, name TEXT NOT NULL, image TEXT NOT NULL);
CREATE TABLE gym_leaders (gym_leader_id INTEGER PRIMARY KEY, name TEXT NOT NULL, image TEXT NOT NULL, badge_id INTEGER NOT NULL, location_id INTEGER NOT NULL,
    type_id INTEGER NOT NULL, version_group_id INTEGER NOT NULL, position INTEGER NOT NULL, is_rematch INTEGER NOT NULL, rematch_call_day TEXT, rematch_location TEXT);
CREATE TABLE gym_leader_pokemon (gym_leader_id INTEGER NOT NULL, pokemon_id INTEGER NOT NULL, level INTEGER NOT NULL);
CREATE TABLE elite_four (elite_four_id INTEGER PRIMARY KEY, name TEXT NOT NULL, image TEXT NOT NULL, type_id INTEGER NOT NULL, information TEXT NOT NULL,
    is_champion INTEGER NOT NULL, version_group_id INTEGER NOT NULL, position INTEGER NOT NULL, is_rematch INTEGER NOT NULL);
CREATE TABLE elite_four_pokemon (elite_four_id INTEGER NOT NULL, pokemon_id INTEGER NOT NULL, level INTEGER NOT NULL);

INSERT INTO generations VALUES
    (1,'Generation I'),(2,'Generation II'),(3,'Generation III'),(4,'Generation IV'),(5,'Generation V'),(6,'Generation VI'),(7,'Generation VII');

INSERT INTO regions VALUES (1,'Kanto'),(7,'Alola');

INSERT INTO subregions VALUES (1,7,'Melemele Island','melemele'),(2,7,'Akala Island','akala');

INSERT INTO version_groups VALUES (1,'red-blue',1),(7,'firered-leafgreen',7),(10,'heartgold-soulsilver',10),(17,'sun-moon',17);

INSERT INTO versions VALUES
    (1,1,'Red'),(2,1,'Blue'),(10,7,'FireRed'),(11,7,'LeafGreen'),(15,10,'HeartGold'),(16,10,'SoulSilver'),(27,17,'Sun'),(28,17,'Moon');

-- unknown and shadow are hidden by the code and have no type_efficacy rows.
INSERT INTO types VALUES
    (1,'normal','Normal'),(2,'fighting','Fighting'),(3,'flying','Flying'),(4,'poison','Poison'),(5,'ground','Ground'),(6,'rock','Rock'),
    (7,'bug','Bug'),(8,'ghost','Ghost'),(9,'steel','Steel'),(10,'fire','Fire'),(11,'water','Water'),(12,'grass','Grass'),
    (13,'electric','Electric'),(14,'psychic','Psychic'),(15,'ice','Ice'),(16,'dragon','Dragon'),(17,'dark','Dark'),(18,'fairy','Fairy'),
    (10001,'unknown','Unknown'),(10002,'shadow','Shadow');

-- The complete 18x18 chart (generation VI onwards), one line per attacking type in type_id order.
INSERT INTO type_efficacy VALUES
    (1,1,100),(1,2,100),(1,3,100),(1,4,100),(1,5,100),(1,6,50),(1,7,100),(1,8,0),(1,9,50),(1,10,100),(1,11,100),(1,12,100),(1,13,100),(1,14,100),(1,15,100),(1,16,100),(1,17,100),(1,18,100),
    (2,1,200),(2,2,100),(2,3,50),(2,4,50),(2,5,100),(2,6,200),(2,7,50),(2,8,0),(2,9,200),(2,10,100),(2,11,100),(2,12,100),(2,13,100),(2,14,50),(2,15,200),(2,16,100),(2,17,200),(2,18,50),
    (3,1,100),(3,2,200),(3,3,100),(3,4,100),(3,5,100),(3,6,50),(3,7,200),(3,8,100),(3,9,50),(3,10,100),(3,11,100),(3,12,200),(3,13,50),(3,14,100),(3,15,100),(3,16,100),(3,17,100),(3,18,100),
    (4,1,100),(4,2,100),(4,3,100),(4,4,50),(4,5,50),(4,6,50),(4,7,100),(4,8,50),(4,9,0),(4,10,100),(4,11,100),(4,12,200),(4,13,100),(4,14,100),(4,15,100),(4,16,100),(4,17,100),(4,18,200),
    (5,1,100),(5,2,100),(5,3,0),(5,4,200),(5,5,100),(5,6,200),(5,7,50),(5,8,100),(5,9,200),(5,10,200),(5,11,100),(5,12,50),(5,13,200),(5,14,100),(5,15,100),(5,16,100),(5,17,100),(5,18,100),
    (6,1,100),(6,2,50),(6,3,200),(6,4,100),(6,5,50),(6,6,100),(6,7,200),(6,8,100),(6,9,50),(6,10,200),(6,11,100),(6,12,100),(6,13,100),(6,14,100),(6,15,200),(6,16,100),(6,17,100),(6,18,100),
    (7,1,100),(7,2,50),(7,3,50),(7,4,50),(7,5,100),(7,6,100),(7,7,100),(7,8,50),(7,9,50),(7,10,50),(7,11,100),(7,12,200),(7,13,100),(7,14,200),(7,15,100),(7,16,100),(7,17,200),(7,18,50),
    (8,1,0),(8,2,100),(8,3,100),(8,4,100),(8,5,100),(8,6,100),(8,7,100),(8,8,200),(8,9,100),(8,10,100),(8,11,100),(8,12,100),(8,13,100),(8,14,200),(8,15,100),(8,16,100),(8,17,50),(8,18,100),
    (9,1,100),(9,2,100),(9,3,100),(9,4,100),(9,5,100),(9,6,200),(9,7,100),(9,8,100),(9,9,50),(9,10,50),(9,11,50),(9,12,100),(9,13,50),(9,14,100),(9,15,200),(9,16,100),(9,17,100),(9,18,200),
    (10,1,100),(10,2,100),(10,3,100),(10,4,100),(10,5,100),(10,6,50),(10,7,200),(10,8,100),(10,9,200),(10,10,50),(10,11,50),(10,12,200),(10,13,100),(10,14,100),(10,15,200),(10,16,50),(10,17,100),(10,18,100),
    (11,1,100),(11,2,100),(11,3,100),(11,4,100),(11,5,200),(11,6,200),(11,7,100),(11,8,100),(11,9,100),(11,10,200),(11,11,50),(11,12,50),(11,13,100),(11,14,100),(11,15,100),(11,16,50),(11,17,100),(11,18,100),
    (12,1,100),(12,2,100),(12,3,50),(12,4,50),(12,5,200),(12,6,200),(12,7,50),(12,8,100),(12,9,50),(12,10,50),(12,11,200),(12,12,50),(12,13,100),(12,14,100),(12,15,100),(12,16,50),(12,17,100),(12,18,100),
    (13,1,100),(13,2,100),(13,3,200),(13,4,100),(13,5,0),(13,6,100),(13,7,100),(13,8,100),(13,9,100),(13,10,100),(13,11,200),(13,12,50),(13,13,50),(13,14,100),(13,15,100),(13,16,50),(13,17,100),(13,18,100),
    (14,1,100),(14,2,200),(14,3,100),(14,4,200),(14,5,100),(14,6,100),(14,7,100),(14,8,100),(14,9,50),(14,10,100),(14,11,100),(14,12,100),(14,13,100),(14,14,50),(14,15,100),(14,16,100),(14,17,0),(14,18,100),
    (15,1,100),(15,2,100),(15,3,200),(15,4,100),(15,5,200),(15,6,100),(15,7,100),(15,8,100),(15,9,50),(15,10,50),(15,11,50),(15,12,200),(15,13,100),(15,14,100),(15,15,50),(15,16,200),(15,17,100),(15,18,100),
    (16,1,100),(16,2,100),(16,3,100),(16,4,100),(16,5,100),(16,6,100),(16,7,100),(16,8,100),(16,9,50),(16,10,100),(16,11,100),(16,12,100),(16,13,100),(16,14,100),(16,15,100),(16,16,200),(16,17,100),(16,18,0),
    (17,1,100),(17,2,50),(17,3,100),(17,4,100),(17,5,100),(17,6,100),(17,7,100),(17,8,200),(17,9,100),(17,10,100),(17,11,100),(17,12,100),(17,13,100),(17,14,200),(17,15,100),(17,16,100),(17,17,50),(17,18,50),
    (18,1,100),(18,2,200),(18,3,100),(18,4,50),(18,5,100),(18,6,100),(18,7,100),(18,8,100),(18,9,50),(18,10,50),(18,11,100),(18,12,100),(18,13,100),(18,14,100),(18,15,100),(18,16,200),(18,17,200),(18,18,100);

INSERT INTO damage_class VALUES (1,'status'),(2,'physical'),(3,'special');

INSERT INTO stats VALUES (1,'HP',0),(2,'Atk',0),(3,'Def',0),(4,'SpA',0),(5,'SpD',0),(6,'Spe',0),(7,'Acc',1),(8,'Eva',1);

INSERT INTO natures VALUES
    ('Hardy',2,2),('Docile',3,3),('Serious',6,6),('Adamant',2,4),('Bold',3,2),('Modest',4,2),('Calm',5,2),('Timid',6,2),('Jolly',6,4);

INSERT INTO egg_groups VALUES (1,'Monster'),(2,'Water 1'),(5,'Field'),(6,'Fairy'),(14,'Dragon'),(15,'Undiscovered');

INSERT INTO abilities VALUES
    (9,'Static','Contact with the Pokémon may paralyze the attacker.',3),
    (11,'Water Absorb','Restores HP if hit by a Water-type move, instead of taking damage.',3),
    (31,'Lightning Rod','Draws in all Electric-type moves to boost its Sp. Atk stat.',3),
    (66,'Blaze','Powers up Fire-type moves when the Pokémon''s HP is low.',3),
    (70,'Drought','Turns the sunlight harsh when the Pokémon enters a battle.',3),
    (75,'Shell Armor','A hard shell protects the Pokémon from critical hits.',3),
    (93,'Hydration','Heals status conditions if it''s raining.',4),
    (94,'Solar Power','Boosts the Sp. Atk stat in sunny weather, but HP decreases every turn.',4),
    (181,'Tough Claws','Powers up moves that make direct contact.',6);

INSERT INTO pokedex VALUES (1,'national','National',NULL,1),(2,'kanto','Kanto','1,2,10,11',1),(3,'updated-johto','Updated Johto','15,16',1);

INSERT INTO pokemon_species VALUES
    (4,'Charmander','Lizard',1,2,NULL,5,0,1,45,70,'Medium Slow',20),
    (5,'Charmeleon','Flame',1,2,4,6,0,1,45,70,'Medium Slow',20),
    (6,'Charizard','Flame',1,2,5,7,0,1,45,70,'Medium Slow',20),
    (25,'Pikachu','Mouse',1,10,172,32,0,4,190,70,'Medium Fast',10),
    (26,'Raichu','Mouse',1,10,25,33,0,4,75,70,'Medium Fast',10),
    (131,'Lapras','Transport',1,65,NULL,188,0,4,45,70,'Slow',40),
    (172,'Pichu','Tiny Mouse',2,10,NULL,31,1,4,190,70,'Medium Fast',10);

-- Default pokemon_id = species id; the two Mega Evolutions are alternate pokemon (is_default 0).
INSERT INTO pokemon VALUES
    (4,4,1,6,85,62),(5,5,1,11,190,142),(6,6,1,17,905,240),(25,25,1,4,60,112),(26,26,1,8,300,218),
    (131,131,1,25,2200,187),(172,172,1,3,20,41),(10034,6,0,17,1105,285),(10035,6,0,17,1005,285);

INSERT INTO pokemon_dex_numbers VALUES
    (4,1,4),(5,1,5),(6,1,6),(25,1,25),(26,1,26),(131,1,131),(172,1,172),
    (4,2,4),(5,2,5),(6,2,6),(25,2,25),(26,2,26),(131,2,131),
    (172,3,21),(25,3,22),(26,3,23);

-- Each pokemon has one default form; only the megas and Raichu's Alolan form (not default) carry an identifier.
INSERT INTO pokemon_forms VALUES
    (4,NULL,'Charmander',1,0,NULL),(5,NULL,'Charmeleon',1,0,NULL),(6,NULL,'Charizard',1,0,NULL),(25,NULL,'Pikachu',1,0,NULL),
    (26,NULL,'Raichu',1,0,NULL),(26,'alola','Alolan Raichu',0,0,NULL),(131,NULL,'Lapras',1,0,NULL),(172,NULL,'Pichu',1,0,NULL),
    (10034,'mega-x','Mega Charizard X',1,1,23),(10035,'mega-y','Mega Charizard Y',1,1,24);

INSERT INTO pokemon_types VALUES
    (4,10,1),(5,10,1),(6,10,1),(6,3,2),(25,13,1),(26,13,1),(131,11,1),(131,15,2),(172,13,1),
    (10034,10,1),(10034,16,2),(10035,10,1),(10035,3,2);

INSERT INTO pokemon_stats VALUES
    (4,1,39,0),(4,2,52,0),(4,3,43,0),(4,4,60,0),(4,5,50,0),(4,6,65,1),
    (5,1,58,0),(5,2,64,0),(5,3,58,0),(5,4,80,1),(5,5,65,0),(5,6,80,1),
    (6,1,78,0),(6,2,84,0),(6,3,78,0),(6,4,109,3),(6,5,85,0),(6,6,100,0),
    (25,1,35,0),(25,2,55,0),(25,3,40,0),(25,4,50,0),(25,5,50,0),(25,6,90,2),
    (26,1,60,0),(26,2,90,0),(26,3,55,0),(26,4,90,0),(26,5,80,0),(26,6,110,3),
    (131,1,130,2),(131,2,85,0),(131,3,80,0),(131,4,85,0),(131,5,95,0),(131,6,60,0),
    (172,1,20,0),(172,2,40,0),(172,3,15,0),(172,4,35,0),(172,5,35,0),(172,6,60,1),
    (10034,1,78,0),(10034,2,130,0),(10034,3,111,0),(10034,4,130,3),(10034,5,85,0),(10034,6,100,0),
    (10035,1,78,0),(10035,2,104,0),(10035,3,78,0),(10035,4,159,3),(10035,5,115,0),(10035,6,100,0);

INSERT INTO pokemon_abilities VALUES
    (4,66,0,1),(4,94,1,3),(5,66,0,1),(5,94,1,3),(6,66,0,1),(6,94,1,3),(25,9,0,1),(25,31,1,3),(26,9,0,1),(26,31,1,3),
    (131,11,0,1),(131,75,0,2),(131,93,1,3),(172,9,0,1),(172,31,1,3),(10034,181,0,1),(10035,70,0,1);

INSERT INTO pokemon_egg_groups VALUES (4,1),(4,14),(5,1),(5,14),(6,1),(6,14),(25,5),(25,6),(26,5),(26,6),(131,1),(131,2),(172,15);

INSERT INTO evolution_trigger VALUES (1,'level-up'),(2,'trade'),(3,'use-item'),(4,'shed');

INSERT INTO pokemon_evolution (pokemon_evolution_id, pokemon_species_id, evolution_trigger_id, minimum_level, minimum_happiness, trigger_item_id) VALUES
    (1,5,1,16,NULL,NULL),(2,6,1,36,NULL,NULL),(3,25,1,NULL,220,NULL),(4,26,3,NULL,NULL,21);
-- Raichu's Alolan form evolves from Pikachu with the same stone, in Alola only.
INSERT INTO pokemon_evolution (pokemon_evolution_id, pokemon_species_id, evolution_trigger_id, trigger_item_id, region_id, form_identifier) VALUES
    (5,26,3,21,7,'alola');

INSERT INTO moves VALUES
    (10,'Scratch',1,2,1,40,100,35,0,NULL,'Inflicts regular damage with no additional effect.',0,622,100,NULL),
    (34,'Body Slam',1,2,1,85,100,15,0,30,'Has a $effect_chance% chance to paralyze the target.',0,622,160,NULL),
    (45,'Growl',1,1,1,NULL,100,40,0,NULL,'Lowers the target''s Attack by one stage.',0,NULL,NULL,'Raises the user''s Defense by one stage.'),
    (52,'Ember',10,3,1,40,100,25,0,10,'Has a $effect_chance% chance to burn the target.',0,NULL,100,NULL),
    (53,'Flamethrower',10,3,1,90,100,15,0,10,'Has a $effect_chance% chance to burn the target.',0,NULL,175,NULL),
    (55,'Water Gun',11,3,1,40,100,25,0,NULL,'Inflicts regular damage with no additional effect.',0,NULL,100,NULL),
    (58,'Ice Beam',15,3,1,90,100,10,0,10,'Has a $effect_chance% chance to freeze the target.',0,NULL,175,NULL),
    (69,'Seismic Toss',2,2,1,NULL,100,20,0,NULL,'Inflicts damage equal to the user''s level.',0,NULL,100,NULL),
    (84,'Thunder Shock',13,3,1,40,100,30,0,10,'Has a $effect_chance% chance to paralyze the target.',0,NULL,100,NULL),
    (85,'Thunderbolt',13,3,1,90,100,15,0,10,'Has a $effect_chance% chance to paralyze the target.',0,NULL,175,NULL),
    (86,'Thunder Wave',13,1,1,NULL,90,20,0,NULL,'Paralyzes the target.',0,NULL,NULL,'Raises the user''s Special Defense by one stage.'),
    (98,'Quick Attack',1,2,1,40,100,30,1,NULL,'Inflicts regular damage with no additional effect. Usually strikes first.',0,622,100,NULL),
    (307,'Blast Burn',10,3,3,150,90,5,0,NULL,'User foregoes its next turn to recharge.',0,NULL,200,NULL),
    (349,'Dragon Dance',16,1,3,NULL,NULL,20,0,NULL,'Raises the user''s Attack and Speed by one stage each.',0,NULL,NULL,'Resets all of the user''s lowered stats.'),
    (573,'Freeze-Dry',15,3,6,70,100,20,0,10,'Has a $effect_chance% chance to freeze the target. Super effective against Water-type Pokémon.',0,NULL,140,NULL),
    (622,'Breakneck Blitz',1,2,7,NULL,NULL,1,0,NULL,'Z-Move: power depends on the move it is converted from.',1,NULL,NULL,NULL);

INSERT INTO pokemon_move_methods VALUES (1,'level-up'),(2,'egg'),(3,'tutor'),(4,'machine');

-- version_group_id lists the groups (comma list) in which the entry holds; level only for level-up.
INSERT INTO pokemon_moves VALUES
    (4,10,1,'1,7,17',1),(4,45,1,'1,7,17',1),(4,52,1,'1',9),(4,52,1,'7,17',7),(4,53,1,'1',38),(4,53,1,'7',31),(4,53,1,'17',37),
    (4,53,4,'7,17',NULL),(4,349,2,'7,17',NULL),(4,69,3,'7',NULL),
    (5,10,1,'1,7,17',1),(5,45,1,'1,7,17',1),(5,52,1,'1,7,17',1),(5,53,1,'1',42),(5,53,1,'7',34),(5,53,1,'17',43),
    (5,53,4,'7,17',NULL),(5,69,3,'7',NULL),
    (6,10,1,'1,7,17',1),(6,45,1,'1,7,17',1),(6,52,1,'1,7,17',1),(6,53,1,'1',46),(6,53,1,'7',34),(6,53,1,'17',47),
    (6,53,4,'7,17',NULL),(6,69,3,'7',NULL),(6,307,3,'7,17',NULL),(10035,34,3,'17',NULL),
    (172,84,1,'7,17',1),(172,86,1,'17',18),(172,85,4,'7,17',NULL),
    (25,84,1,'1,7,17',1),(25,45,1,'1,7',1),(25,45,1,'17',5),(25,86,1,'1',9),(25,86,1,'7',8),(25,86,1,'17',18),
    (25,98,1,'1',16),(25,98,1,'7',11),(25,98,1,'17',10),(25,85,1,'7',26),(25,85,1,'17',42),(25,85,4,'1,7,17',NULL),(25,69,3,'7',NULL),
    (26,84,1,'1,7,17',1),(26,45,1,'1',1),(26,86,1,'1',1),(26,98,1,'7,17',1),(26,85,1,'7,17',1),(26,85,4,'1,7,17',NULL),(26,69,3,'7',NULL),
    (131,55,1,'1,7,17',1),(131,45,1,'1,7,17',1),(131,34,1,'1',25),(131,34,1,'7',13),(131,34,1,'17',18),
    (131,58,1,'1',38),(131,58,1,'7',31),(131,58,1,'17',32),(131,85,4,'1,7,17',NULL),(131,573,2,'17',NULL),(131,349,2,'17',NULL),(131,69,3,'7',NULL);

INSERT INTO item_categories VALUES
    (1,'pokeballs','Poké Balls'),(2,'machines','TMs and HMs'),(3,'healing','Healing'),(4,'evolution','Evolution'),(5,'held_items','Held Items'),(6,'mega_stones','Mega Stones');

INSERT INTO items VALUES
    (1,'master-ball','Master Ball','Catches a wild Pokémon every time.',1),
    (2,'ultra-ball','Ultra Ball','Tries to catch a wild Pokémon. Success rate is 2×.',1),
    (3,'great-ball','Great Ball','Tries to catch a wild Pokémon. Success rate is 1.5×.',1),
    (4,'poke-ball','Poké Ball','Tries to catch a wild Pokémon.',1),
    (5,'safari-ball','Safari Ball','Tries to catch a wild Pokémon in the Safari Zone. Success rate is 1.5×.',1),
    (6,'net-ball','Net Ball','Tries to catch a wild Pokémon. Success rate is 3× for Bug and Water Pokémon.',1),
    (7,'dive-ball','Dive Ball','Tries to catch a wild Pokémon. Success rate is 3.5× underwater or on the water.',1),
    (8,'nest-ball','Nest Ball','Tries to catch a wild Pokémon. Success rate is higher for lower-level Pokémon.',1),
    (9,'repeat-ball','Repeat Ball','Tries to catch a wild Pokémon. Success rate is 3× for Pokémon already caught.',1),
    (10,'timer-ball','Timer Ball','Tries to catch a wild Pokémon. Success rate grows with each turn, up to 4×.',1),
    (11,'dusk-ball','Dusk Ball','Tries to catch a wild Pokémon. Success rate is 3.5× at night and in caves.',1),
    (12,'quick-ball','Quick Ball','Tries to catch a wild Pokémon. Success rate is higher on the first turn.',1),
    (13,'level-ball','Level Ball','Tries to catch a wild Pokémon. Success rate is higher if your Pokémon has a higher level.',1),
    (14,'lure-ball','Lure Ball','Tries to catch a wild Pokémon. Success rate is 3× for Pokémon hooked by fishing.',1),
    (15,'moon-ball','Moon Ball','Tries to catch a wild Pokémon. Success rate is 4× for Pokémon that evolve with a Moon Stone.',1),
    (16,'friend-ball','Friend Ball','Tries to catch a wild Pokémon. The caught Pokémon starts with high friendship.',1),
    (17,'love-ball','Love Ball','Tries to catch a wild Pokémon. Success rate is 8× against the same species of the opposite gender.',1),
    (18,'heavy-ball','Heavy Ball','Tries to catch a wild Pokémon. Success rate is higher for heavier Pokémon.',1),
    (19,'fast-ball','Fast Ball','Tries to catch a wild Pokémon. Success rate is 4× for Pokémon with base Speed 100 or more.',1),
    (20,'potion','Potion','Restores 20 HP.',3),
    (21,'thunder-stone','Thunder Stone','Evolves certain Pokémon, such as Pikachu into Raichu.',4),
    (22,'leftovers','Leftovers','Held: restores 1/16 of the holder''s max HP at the end of each turn.',5),
    (23,'charizardite-x','Charizardite X','Held: allows Charizard to Mega Evolve into Mega Charizard X.',6),
    (24,'charizardite-y','Charizardite Y','Held: allows Charizard to Mega Evolve into Mega Charizard Y.',6),
    (25,'tm24','TM24','Teaches Thunderbolt to a compatible Pokémon.',2),
    (26,'tm35','TM35','Teaches Flamethrower to a compatible Pokémon.',2);

INSERT INTO machines VALUES (25,85,1,24),(25,85,7,24),(25,85,17,24),(26,53,7,35),(26,53,17,35);

-- Kanto has no subregions; in Alola every located place has its subregion. Coordinates are pixels
-- of the 400x300 map drawables; Silph Co. has none, so it gets no map pin.
INSERT INTO locations VALUES
    (1,'Pallet Town',1,NULL,'100,240'),(2,'Route 1',1,NULL,'100,200'),(3,'Viridian Forest',1,NULL,'100,130'),
    (4,'Cerulean City',1,NULL,'220,70'),(5,'Vermilion City',1,NULL,'230,200'),(6,'Celadon City',1,NULL,'160,140'),
    (7,'Power Plant',1,NULL,'320,80'),(8,'Route 12',1,NULL,'300,200'),(9,'Silph Co.',1,NULL,NULL),
    (10,'Route 1',7,1,'200,150'),(11,'Hau''oli City',7,1,'160,200'),(12,'Route 4',7,2,'150,110'),(13,'Heahea City',7,2,'110,170'),
    (14,'Route 2',1,NULL,'100,165');

INSERT INTO item_location VALUES
    (20,2,'1,2,10,11',0),(20,6,'1,2,10,11',1),(20,11,'27,28',1),(4,11,'27,28',1),(4,13,'27,28',1),(3,6,'1,2,10,11',1),(3,13,'27,28',1),
    (21,6,'1,2,10,11',1),(22,8,'10,11',0),(25,5,'1,2',0),(25,6,'10,11',1),(26,6,'10,11',1),(1,9,'1,2,10,11',0),(12,11,'27,28',0);

INSERT INTO pokemon_location_methods VALUES (1,'Walking','Walking in tall grass or a cave'),(2,'Gift','Received as a gift');

INSERT INTO pokemon_location_rarity VALUES (1,'Common'),(2,'Uncommon'),(3,'Rare'),(4,'Unique');

INSERT INTO pokemon_location_area VALUES (1,'Hau''oli Outskirts');

INSERT INTO pokemon_location_condition VALUES (1,'Time'),(2,'Misc');

INSERT INTO pokemon_location_condition_value VALUES (1,1,'Day'),(2,1,'Night'),(3,2,'SOS Battle');

INSERT INTO pokemon_location VALUES
    (1,4,1,1,'1,2',2,4,NULL,5,5,''),(2,4,1,3,'10,11',2,4,NULL,5,5,''),
    (3,25,3,1,'1,2',1,3,NULL,3,5,''),(4,25,3,3,'10,11',1,3,NULL,3,5,''),
    (5,25,7,1,'1,2',1,1,NULL,20,24,''),(6,25,7,3,'10,11',1,1,NULL,20,24,''),
    (7,131,9,1,'1,2',2,4,NULL,15,15,''),(8,131,9,3,'10,11',2,4,NULL,25,25,''),
    (9,25,10,7,'27,28',1,2,1,6,9,'1,2'),(10,172,10,7,'27,28',1,3,1,6,9,'1,3');

INSERT INTO badges VALUES (1,'Thunder Badge','thunder_badge.png'),(2,'Cascade Badge','cascade_badge.png');

-- Teams list the members that exist in this data set.
INSERT INTO gym_leaders VALUES
    (1,'Lt. Surge','lt_surge.png',1,5,13,1,3,0,NULL,NULL),
    (2,'Lt. Surge','lt_surge.png',1,5,13,7,3,0,NULL,NULL),
    (3,'Misty','misty.png',2,4,11,10,2,0,NULL,NULL),
    (4,'Misty','misty.png',2,4,11,10,2,1,'Friday','Route 25');

INSERT INTO gym_leader_pokemon VALUES (1,25,18),(1,26,24),(2,25,18),(2,26,24),(3,131,44),(4,131,54);

INSERT INTO elite_four VALUES
    (1,'Lorelei','lorelei.png',15,'Elite Four member at the Indigo Plateau who trains Ice-type Pokémon.',0,1,1,0),
    (2,'Blue','blue.png',-1,'Your rival and the Champion; his team depends on the first Pokémon you chose.',1,1,5,0),
    (3,'Lorelei','lorelei.png',15,'Elite Four member at the Indigo Plateau who trains Ice-type Pokémon.',0,7,1,0),
    (4,'Lorelei','lorelei.png',15,'Elite Four member at the Indigo Plateau who trains Ice-type Pokémon.',0,7,1,1),
    (5,'Blue','blue.png',-1,'Your rival and the Champion; his team depends on the first Pokémon you chose.',1,7,5,0);

INSERT INTO elite_four_pokemon VALUES (1,131,56),(2,6,65),(3,131,54),(4,131,66),(5,6,63);
