#!/usr/bin/env bash
# Builds the stand-in native library "bottle" (stubs/jni) into <target>/native/libbottle.so.
# Arguments: target dir, JDK home (may be empty or a JRE: then the JDK of javac is used).
set -euo pipefail
target=$1 jdk=${2:-}
base=$(cd "$(dirname "$0")/.." && pwd)
if [ ! -f "$jdk/include/jni.h" ]; then jdk=${JAVA_HOME:-}; fi
if [ ! -f "$jdk/include/jni.h" ]; then jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")"); fi
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libbottle.so" "$base/stubs/jni/bottle.c"
