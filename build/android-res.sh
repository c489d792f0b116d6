#!/usr/bin/env bash
# Unpacks the AARs Maven copied to <target>/aar-files (classes to the class path, androidx.test's to the
# test class path) and compiles src/main/res with the res of each AAR through Debian's aapt into R
# classes and a resource package that Robolectric loads.
# Usage: android-res.sh <target dir> <app package> <extra R packages, colon-separated>
set -euo pipefail
target=$(cd "$1" && pwd) app=$2 extra=$3
res=(-S src/main/res)
mkdir -p "$target/aar" "$target/classes" "$target/test-classes"
for file in "$target"/aar-files/*.aar; do
  [ -e "$file" ] || continue
  aar="$target/aar/$(basename "$file" .aar)"
  if [ ! -d "$aar" ]; then
    mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    # Debian's aapt takes ids only in their long form
    find "$aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' {} +
  fi
  case $(basename "$aar") in monitor*|espresso*) classes="$target/test-classes" ;; *) classes="$target/classes" ;; esac
  [ -f "$aar/classes.jar" ] && (cd "$classes" && jar xf "$aar/classes.jar")
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  res+=(-S "$aar/res")
  extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_" \
  --custom-package "$app" --extra-packages "$extra"
