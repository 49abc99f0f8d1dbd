#!/bin/bash
# Unpacks each AAR in $1/aar: its classes (and libs/*.jar) into $1/classes, its res and package name
# into $1/unpacked/<name> for aapt. aapt v1 rejects <id name=".."/>, so those become <item type="id">.
set -e
t=$1
rm -rf "$t/unpacked"
mkdir -p "$t/unpacked" "$t/classes"
for aar in "$t"/aar/*.aar; do
  d="$t/unpacked/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    grep -rlE '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g'
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 > "$d/package"
  else
    rm -rf "$d/res"
  fi
done
