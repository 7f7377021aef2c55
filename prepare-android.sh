#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs that target/aars holds into
# target/classes, makes R for this library and for each AAR package with Debian's aapt, and writes
# the config through which Robolectric finds the manifest and the resource apk.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/aar-res $t/generated-sources/r
mkdir -p $t/classes $t/aar-x $t/aar-res $t/generated-sources/r $t/test-classes/com/android/tools
packages=()
res=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    x=$t/aar-x/$name
    unzip -qo "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $t/classes
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        # Android 10's aapt reads neither <id name="x"/> nor android:lStar.
        cp -r "$x/res" $t/aar-res/$name
        find $t/aar-res/$name -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
        res+=(-S $t/aar-res/$name)
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.AI.FaceVerify
PROPS
