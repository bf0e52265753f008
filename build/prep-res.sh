#!/usr/bin/env bash
# Unpacks each AAR in target/aar, then has Debian's aapt make R (for both apps' packages and every AAR's package) and the resource apk.
set -e
aar=target/aar
cd "$aar"
for f in *.aar; do d=$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"; done
sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' */res/values/values.xml 2>/dev/null || true
cd - >/dev/null
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $aar/*/AndroidManifest.xml | sort -u | paste -sd:)
res=$(for d in $aar/*/res; do case $d in */com.android.support.*) ;; *) [ -d "$d" ] && echo "-S $d";; esac; done)
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$pkgs:cn.com.fentara.android.browser"
