#!/bin/sh
# Called by pom.xml in generate-sources. Unpacks the AARs that Maven copied to target/aar-files
# (their classes into target/classes), makes R.java and the resource APK from src/main/res and
# each AAR's res/, and writes the test_config.properties that Robolectric reads.
set -e
t=target
mkdir -p $t/classes
for f in $t/aar-files/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d"
    (cd "$d" && jar xf "../../../$f")
    if [ -f "$d/classes.jar" ]; then (cd $t/classes && jar xf "../../$d/classes.jar"); fi
done
res=""
pkgs=""
for d in $t/aar/*; do
    [ -d "$d/res" ] && res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools src/main/assets
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$t/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.zc.molihealth
PROPS
