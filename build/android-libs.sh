#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class paths and makes the R classes and
# the resource apk with aapt from src/main/res and the libraries' res, and the stand-in skin package.
# Arguments: target dir, framework-res.apk, resource apk to write.
set -euo pipefail
target=$1 framework=$2 apk=$3
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/libs" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() packages=()
for archive in "$target"/android-libs/*; do
  name=$(basename "$archive"); name=${name%.*}
  [ -d "$target/libs/$name" ] || unzip -qo "$archive" -d "$target/libs/$name"
done
for lib in "$target"/libs/*/; do
  if [ -f "$lib/classes.jar" ]; then
    case "$lib" in
      */androidx.*) out="$target/test-classes" ;;
      *) out="$target/classes" ;;
    esac
    unzip -qo "$lib/classes.jar" -d "$out"
  fi
  if [ -d "$lib/res" ] && [ -f "$lib/AndroidManifest.xml" ]; then
    res+=(-S "$lib/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" \
  "${assets[@]}" \
  -I "$framework" -F "$apk"
# The stand-in server's skin package (stubs/skin): resources only, served as each skin's apk.
aapt package -f -M "$base/stubs/skin/AndroidManifest.xml" -S "$base/stubs/skin/res" \
  -I "$framework" -F "$target/test-classes/skin.apk"
# viewpagerindicator's private hasDividerBeforeChildAt clashes with the public one of newer LinearLayout
sed -i 's/private boolean hasDividerBeforeChildAt/public boolean hasDividerBeforeChildAt/' \
  "$target/libs/com.viewpagerindicator.library-2.4.1/src/com/viewpagerindicator/IcsLinearLayout.java"
# The first commit holds the app's own Manifest class; aapt's copy of it would stand twice.
rm -f "$target/generated-sources/r/com/evvozo/driftbottle/Manifest.java"
