#!/usr/bin/env bash
# Links the app's resources with the AARs' resources through Debian's aapt, run by mvn in
# generate-sources. It unpacks each AAR that copy-dependencies left in target/aars: its classes go to
# target/classes (test-only AARs to target/test-classes), its res/ joins the link. aapt writes R for
# com.coloros.sau, color.support.v7 and every AAR package, and the resource APK that Robolectric reads
# through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools"
packages="color.support.v7"
res_args=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    dest="$T/classes"
    # androidx.test AARs that Robolectric brings are for tests only.
    case "$aar" in *"/androidx.test."*) dest="$T/test-classes";; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    case "$aar" in *"/androidx.test."*) continue;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
# The tests' own resources (the menu the navigation test inflates) join the link when present.
[ -d src/test/res ] && res_args+=(-S src/test/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.coloros.sau
PROPS
