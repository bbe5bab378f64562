#!/usr/bin/env bash
# Build step run by Maven (generate-sources): joins the Android libraries (AARs) to the build and
# makes R with Debian's aapt. Usage: android-prepare.sh <project dir>
set -euo pipefail
base=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar/x"

res_args=()
packages=()
for aar in "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$target/aar/x/$name
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    # Classes of the app's own libraries go with the app; those only the tests bring go with them.
    classes=$target/test-classes
    if [ -f "$target/aar/main/$name.aar" ]; then classes=$target/classes; fi
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes"
    done
    if [ "$classes" = "$target/classes" ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    -S "$base/src/main/res" "${res_args[@]}" --extra-packages "$extra"

# Robolectric finds the manifest and the linked resources through this file.
config=$target/test-classes/com/android/tools
mkdir -p "$config"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$base/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$config/test_config.properties"
