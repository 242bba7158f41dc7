#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, on the
# class path. Links the app's resources with theirs: writes R.java for the manifest's package and
# every library package, the resource APK that Robolectric reads, and
# com/android/tools/test_config.properties pointing at both.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
    lib=${aar%.aar}
    rm -rf "$lib"
    unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$lib" 2>/dev/null || true
    if [ -f "$lib/classes.jar" ]; then
        unzip -q -o "$lib/classes.jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null
    fi
    if [ -d "$lib/res" ]; then
        res_args+=(-S "$lib/res")
    fi
    if [ -f "$lib/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    fi
done
# R classes that the project's own packages read besides the app's
packages+=(com.seltatra.ads.admob2)
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    --extra-packages "$extra" \
    -M "$manifest" "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/app.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/app.ap_
android_custom_package=com.parallelapps.dualappspro
EOF
