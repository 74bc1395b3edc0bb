#!/usr/bin/env bash
# Puts the classes of the Android libraries (AARs) on the class path and builds R with aapt.
# Usage: build/aars.sh <folder of runtime AARs> <folder of test AARs>
set -euo pipefail
aars=$1; test_aars=$2
work=target/aar-x; gen=target/generated-sources/r
mkdir -p "$work" target/classes target/test-classes "$gen"

unpack() { # $1: an AAR, $2: where its classes go
  local dir=$work/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip cautions, with exit 11, when a jar has no META-INF to leave out; other errors stay.
      [ -f "$jar" ] && { unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>&1 || [ $? -eq 11 ]; } \
        | { grep -v '^caution: excluded' || true; }
    done
  fi
  return 0
}

res=(-S src/main/res); packages=()
for aar in "$aars"/*.aar; do
  unpack "$aar" target/classes
  dir=$work/$(basename "$aar" .aar)
  if [ -f "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
for aar in "$test_aars"/*.aar; do unpack "$aar" target/test-classes; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$gen" -F target/resources.ap_ --extra-packages "$extra"
# The project's own Manifest.java names the permission; aapt's copy would clash with it.
rm -f "$gen/com/aldabex/viewer2/Manifest.java"
