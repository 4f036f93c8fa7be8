#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes on the class path
# (target/classes, test-only ones in target/test-classes) and runs Debian's aapt over the app's and the AARs'
# resources: R for the app and every library package, and the resource apk Robolectric reads.
set -e
cd "$(dirname "$0")/.."
base="$(pwd)"
t="${1:-$base/target}"
frame=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"
res=()
pkgs=()
for aar in "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    if [ -f "$t/aars/main/$name.aar" ]; then out="$t/classes"; else out="$t/test-classes"; fi
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || true
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || true; done
    fi
    if [ "$out" = "$t/classes" ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$frame" \
    -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/novotaxi.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/novotaxi.ap_
android_custom_package=com.belrolix.novotaxi
PROPS
