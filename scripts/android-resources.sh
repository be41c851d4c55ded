#!/usr/bin/env bash
# Called by the pom in generate-sources with the build folder as its argument.
# Unpacks the androidx AARs (classes into target/classes, res/ folders for aapt), builds the
# database asset from its SQL text, then makes the R classes and the resource APK in one aapt call.
set -euo pipefail
target=$1
rm -rf "$target/aar" "$target/assets" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/assets" "$target/generated-sources/r" "$target/classes"

res_args=()
packages=com.pelmerio.globallib
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done

if [ -d src/main/assets ]; then
  cp -r src/main/assets/. "$target/assets/"
fi
if [ -f src/main/sql/pokeinfo.sql ]; then
  sqlite3 -bail "$target/assets/Pokeinfo_v19.sqlite" < src/main/sql/pokeinfo.sql
fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
