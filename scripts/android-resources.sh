#!/bin/sh
# Run by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied: their classes
# onto the class paths (main ones into target/classes, test-only ones into target/test-classes) and
# their res/ for aapt. Then Debian's aapt compiles the app's and the libraries' resources into R
# classes (target/generated-sources/r) and a resource apk (target/app.ap_) for Robolectric.
set -e
T=target
rm -rf $T/aar/x
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
res=""
pkgs=""
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar/x/$name
  out=$T/test-classes
  [ -e "$T/aar/main/$name.aar" ] && out=$T/classes
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
  for jar in "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt v1 rejects the short <id name="x"/> form, and android:lStar (API 31) is not in framework-res.apk (API 29).
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    find "$d/res" -name '*.xml' -exec sed -i '/android:lStar/d' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "${pkgs#:}" --min-sdk-version 24 --target-sdk-version 34
