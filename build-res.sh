#!/bin/sh
# Unpacks the aar dependencies (classes into target/classes, Robolectric's test aars into
# target/test-aar-classes) and runs aapt once: R classes into target/generated-sources/r,
# compiled resources into target/app.ap_ for Robolectric's binary resource mode.
set -e
T=$1; FW=$2
mkdir -p "$T/aar-x" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
RES=""; PKGS=""
for a in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
for a in "$T"/aar-all/*.aar; do
  [ -f "$T/aar/$(basename "$a")" ] && continue
  d="$T/aar-x/test-$(basename "$a" .aar)"
  unzip -qo "$a" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/test-aar-classes"
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res $RES --extra-packages "${PKGS#:}" -I "$FW" -F "$T/app.ap_"
