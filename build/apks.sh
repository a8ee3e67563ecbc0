#!/usr/bin/env bash
# Builds the small APKs that the app-update catalog (stubs/updateserver/apps-catalog.json) and the
# tests install and serve: each a manifest only, made by Debian's aapt, into
# target/apks/<package>-<versionCode>.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/apks
for apk in com.example.notes-1 com.example.notes-2 com.example.clock-2; do
    echo "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"${apk%-*}\" />" \
        > target/apks/AndroidManifest.xml
    aapt package -f -M target/apks/AndroidManifest.xml --version-code "${apk##*-}" --version-name "${apk##*-}.0" \
        -I /usr/share/android-framework-res/framework-res.apk -F "target/apks/$apk.apk"
done
