#!/bin/bash
# Does what Android's build tools would do before the compilers run:
# - target/build-src: the build set of src/main/java (links), without the files the README keeps out;
# - aidl: the Java interfaces of src/main/aidl;
# - aapt: R for the app, com.galbero.core and each AAR's package, and target/resources.ap_
#   (resources and assets) that Robolectric loads through target/robolectric/.../test_config.properties.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$app")
main=$top/src/main
out=$app/target
aars=$top/deps/target/aar-exploded

rm -rf "$out/build-src" "$out/generated-sources/aidl" "$out/generated-sources/r"
mkdir -p "$out/build-src" "$out/generated-sources/aidl" "$out/generated-sources/r" "$out/robolectric/com/android/tools"

(cd "$main/java" && find . -name '*.java' -o -name '*.kt') | grep -v -x -F \
    -e ./com/galbero/webcontrol/MainService.java \
    -e ./com/galbero/webcontrol/Application.java \
    -e ./com/galbero/webcontrol/server/CombinedWebSocketServer.kt \
    -e ./com/galbero/webcontrol/server/DisplayWSS.java \
    -e ./com/galbero/webcontrol/VideoEncoder/VideoEncoderManager.java \
    -e ./com/galbero/webcontrol/util/ScreenShare.java \
    -e ./com/galbero/webcontrol/util/Screenshot.java |
while read -r f; do
    mkdir -p "$out/build-src/$(dirname "$f")"
    ln -s "$main/java/$f" "$out/build-src/$f"
done

find "$main/aidl" -name '*.aidl' -exec aidl --lang=java -I"$main/aidl" -o"$out/generated-sources/aidl" {} +

packages=com.galbero.core
res=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages=$packages:$pkg
done
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
    -A "$main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --custom-package com.galbero.webcontrol --extra-packages "$packages"

cat > "$out/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.galbero.webcontrol
PROPS
