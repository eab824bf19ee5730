#!/bin/bash
# Unzips each AAR that copy-dependencies put in target/aar: its classes (classes.jar, libs/*.jar) into
# target/classes, so that they are packed into this module's jar; its res/ and manifest into
# target/aar-exploded/<name>/ for aapt, with the value forms that Debian's aapt can't read rewritten.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-exploded && mkdir -p aar-exploded classes
for aar in aar/*.aar; do
    dir=aar-exploded/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d classes
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
    fi
done
