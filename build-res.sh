#!/bin/bash
# Unzips each AAR's classes.jar into target/classes and links all resources with Debian's aapt
# into target/res.apk (the free edition's manifest package), writing R classes for
# com.t11.skyview, its second name com.t11.skyview.library and every AAR package.
set -e
cd "$(dirname "$0")"
T=${1:-target}; mkdir -p $T/classes $T/generated-sources/r $T/aar-res
S=""; P=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$n.aar)
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../aar/$n/classes.jar -x 'META-INF/*')
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    rm -rf $T/aar-res/$n; cp -r $d/res $T/aar-res/$n
    find $T/aar-res/$n -path '*values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
    S="$S -S $T/aar-res/$n"
    P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
# The app's data: assets plus dataFiles/SkyView.db made from its SQL source (Debian's sqlite3).
rm -rf $T/assets && cp -r src/main/assets $T/assets && mkdir -p $T/assets/dataFiles
sqlite3 -bail $T/assets/dataFiles/SkyView.db < src/main/sql/SkyView.sql
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A $T/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --custom-package com.t11.skyview --extra-packages "com.t11.skyview.library$P" -F $T/res.apk
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$(cd $T && pwd)/assets
android_resource_apk=$(cd $T && pwd)/res.apk
android_custom_package=com.t11.skyview
P
