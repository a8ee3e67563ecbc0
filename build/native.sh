#!/usr/bin/env bash
# Builds the stand-in for the vendor patch library (stubs/native/applypatch.c) with gcc against the
# running JDK's JNI headers, into target/native, where the tests load it (java.library.path).
set -euo pipefail
cd "$(dirname "$0")/.."
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
    -o target/native/libcoloros_sau_applypatch.so stubs/native/applypatch.c
