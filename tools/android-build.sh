#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the androidx AARs' classes onto the class path
# (test-only AARs onto the test class path), builds the app's resource APK with Debian's aapt and
# generates the R classes of the app and of each AAR, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/sdcard" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar/x"
res=()
packages=()
for aar in "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    x=$t/aar/x/$name
    rm -rf "$x" && mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    if [ -f "$t/aar/main/$name.aar" ]; then
        dest=$t/classes
        # Resources of the androidx libraries only: zxing-lite's camera layout is not used.
        if [[ $name != zxing-lite* ]] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
            # Debian's aapt reads ids only in the <item type="id"> form.
            find "$x/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res+=(-S "$x/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    else
        dest=$t/test-classes
    fi
    if [ -f "$x/classes.jar" ]; then
        unzip -qq -o "$x/classes.jar" -d "$dest"
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" ${extra:+--extra-packages "$extra"} -I "$framework" -F "$t/app.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/app.apk
android_custom_package=com.fenrolin.datacollecteur
PROPS
