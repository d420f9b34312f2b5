#!/bin/sh
# Unpacks the AARs Maven copied to target/aar (classes into target/classes) and makes R and the
# resource package target/app.ap_ with Debian's aapt.
set -e
cd target
res= pkgs=
for a in aar/*.aar; do
  d=${a%.aar}; mkdir -p $d classes; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qqo $j -d classes -x 'META-INF/*'; done
  [ -d $d/res ] && res="$res -S $d/res"
  pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages $pkgs -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.ap_
