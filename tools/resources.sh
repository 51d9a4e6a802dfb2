#!/usr/bin/env bash
# Build step run by Maven in generate-sources (maven-antrun-plugin):
#  1. copies src/main/java to target/src-main without the files of pom.xml's exclusion list ($1, one a line);
#  2. unzips the AARs that maven-dependency-plugin copied to target/aar, their classes into target/classes;
#  3. compiles src/main/res and the AARs' res/ with aapt2, keeping R.java's numbers (--stable-ids), and writes
#     the R classes (com.priretec.onepass.motp.sdk and the AARs' packages) to target/generated-sources/r;
#  4. writes com/android/tools/test_config.properties, by which Robolectric finds the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/src-main"; cp -r src/main/java "$T/src-main"
for f in $1; do rm -f "$T/src-main/$f"; done
mkdir -p stubs

mkdir -p "$T/classes" "$T/res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
zips=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$T/classes"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$d-res.zip"; zips+=(-R "$d-res.zip"); fi
done

R=src/main/java/com/dalleria/onepassauthplus/R.java
awk '/static final class/ {t=$5} t!="styleable" && /public static int [A-Za-z_0-9]+ = 0x/ {
  gsub(";","",$6); print "com.dalleria.onepassauthplus:" t "/" $4 " = " $6 }' "$R" > "$T/res/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$T/res/app-res.zip"
aapt2 link -o "$T/res/app.ap_" -I "$FW" --manifest src/main/AndroidManifest.xml \
  --java "$T/generated-sources/r" --custom-package com.priretec.onepass.motp.sdk --auto-add-overlay \
  --stable-ids "$T/res/stable-ids.txt" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  "${zips[@]}" -R "$T/res/app-res.zip"
mkdir -p src/main/assets
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/res/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dalleria.onepassauthplus
P
