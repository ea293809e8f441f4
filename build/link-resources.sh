#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links every
# resource with aapt, which writes R for the app and for each library package.
# Usage: link-resources.sh <build directory> <framework-res.apk>
set -euo pipefail
out=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # <aar folder> <classes folder>
  local dir=$1 classes=$2
  mkdir -p "$classes"
  for aar in "$dir"/*/*.aar; do
    [ -f "$aar" ] || continue
    local x=${aar%.aar}
    mkdir -p "$x" && (cd "$x" && jar xf "$aar")
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && jar xf "$j")
    done
  done
  rm -rf "$classes/META-INF"
}

unpack "$out/aar" "$out/classes"
unpack "$out/aar-test" "$out/test-classes"

args=(-S "$base/src/main/res")
packages=()
for res in "$out"/aar/*/*/res; do
  [ -n "$(ls -A "$res" 2>/dev/null)" ] || continue
  # aapt v1 does not know the <id name=".."/> element
  { grep -rl '<id name=' "$res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g'
  args+=(-S "$res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$res")/AndroidManifest.xml" | head -n 1)")
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")

mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/app.ap_" --extra-packages "$extra"
