#!/usr/bin/env bash
# Unzips each AAR that Maven copied into target/aar: its classes.jar into target/classes (or
# target/test-classes for test-only AARs), its res/ as an aapt resource folder; then aapt makes R
# for the app, the AARs and the packages that use R without an import, and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/empty" "$T/aar-x"
res_args=()
packages=(com.norberel.base com.norberel.share)
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            case "$name" in
                androidx.test.*) unzip -q -o "$dir/classes.jar" -d "$T/test-classes" ;;
                *) unzip -q -o "$dir/classes.jar" -d "$T/classes" ;;
            esac
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    $( [ -d src/main/assets ] && echo "-A src/main/assets") \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$T/resources.ap_"
