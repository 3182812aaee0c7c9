#!/usr/bin/env bash
# Run by Maven in its initialize phase: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (their classes into target/aar/classes and target/classes, test AARs' into
# target/aar/test-classes and target/test-classes), links the app's and the AARs' resources with aapt
# into R.java and target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar/x" "$t/aar/classes" "$t/aar/test-classes"
mkdir -p "$t/aar/x" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"
res=() pkgs=()
for aar in "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  d=$t/aar/x/$name
  unzip -qo "$aar" -d "$d"
  out=test-classes
  if [ -f "$t/aar/main/$name.aar" ]; then
    out=classes
    if [ -d "$d/res" ]; then
      # aapt reads no aapt2 shorthand <id name="x"/>
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
    fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/aar/$out"; fi
done
for out in classes test-classes; do mkdir -p "$t/$out" && cp -r "$t/aar/$out/." "$t/$out/"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A "$t/assets" \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=com.pribetia
END
