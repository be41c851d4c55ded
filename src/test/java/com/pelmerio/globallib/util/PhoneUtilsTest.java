/*
 * Tests PhoneUtils against PhoneProviderStub. setupContentProvider registers the stub under the
 * "icc" authority, and registerProviderInternal also routes ContactsContract.AUTHORITY to the same
 * instance, so every insert below lands in one stub that PhoneUtils then queries. One test checks
 * that SIM contacts come back trimmed and sorted by name. The other runs readContacts, waits for
 * its callback on the main looper, and checks which contacts and numbers survive.
 */
package com.pelmerio.globallib.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.pelmerio.globallib.stubs.PhoneProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void registerProviders() {
        PhoneProviderStub provider = Robolectric.setupContentProvider(PhoneProviderStub.class, "icc");
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
    }

    private void addSimContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        // Only the name and number columns are stored. getSIMContacts is expected to return them
        // under the keys "name" and "phone".
        resolver.insert(Uri.parse(PhoneUtils.SIM_URI), values);
    }

    private void addContact(int id, String name, String... numbers) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts._ID, id);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        // HAS_PHONE_NUMBER is 1 only when numbers are given, so contact 3 gets 0 and no phone
        // rows.
        values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            // Each phone row points back to its contact through CONTACT_ID, the link between a
            // number and its name.
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, number);
            resolver.insert(Phone.CONTENT_URI, phone);
        }
    }

    @Test
    public void simContactsComeSortedByTrimmedName() {
        addSimContact("Carol", "555 0103");
        // Without trimming, " Alice " would still sort first, because a space sorts before
        // letters. The check that the name equals "Alice" is therefore what proves the trim.
        addSimContact(" Alice ", "555 0101");
        addSimContact("Bob", "555 0102");

        ArrayList<HashMap<String, String>> contacts = PhoneUtils.getSIMContacts(RuntimeEnvironment.getApplication());

        assertEquals(3, contacts.size());
        assertEquals("Alice", contacts.get(0).get("name"));
        assertEquals("555 0101", contacts.get(0).get("phone"));
        assertEquals("Bob", contacts.get(1).get("name"));
        assertEquals("Carol", contacts.get(2).get("name"));
    }

    @Test
    public void readContactsKeepsNamedContactsWithUsableNumbersSorted() throws InterruptedException {
        // Expected outcome: Amy and Al's second number, both written with parentheses, are
        // dropped; Bea has no number; of the two contacts named Zed, only id 1 is kept.
        addContact(1, "Zed", "+1 555-0100");
        addContact(2, "Amy", "(555) 0100");
        addContact(3, "Bea");
        addContact(4, "Al", "555 0101", "(555) 0102");
        addContact(5, "Zed", "555 0105");
        final ArrayList<ArrayList<PhoneUtils.ContactInfo>> results = new ArrayList<>();

        PhoneUtils.readContacts(RuntimeEnvironment.getApplication(), new PhoneUtils.ContactListCallback() {
            @Override
            public void onComplete(ArrayList<PhoneUtils.ContactInfo> contacts) {
                results.add(contacts);
            }
        });
        // The contacts arrive through onComplete, not a return value. The loop idles the main
        // looper for up to 250 rounds of 20 ms until the callback has run.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // If the callback never ran, get(0) throws and the test fails.
        ArrayList<PhoneUtils.ContactInfo> contacts = results.get(0);
        assertEquals(2, contacts.size());
        assertEquals("Al", contacts.get(0).name);
        assertEquals("[555 0101]", contacts.get(0).phones.toString());
        assertEquals("Zed", contacts.get(1).name);
        // id is held as a String. "1" shows that the first Zed inserted is the one kept.
        assertEquals("1", contacts.get(1).id);
        assertEquals("[+1 555-0100]", contacts.get(1).phones.toString());
    }
}
