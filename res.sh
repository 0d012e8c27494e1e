#!/usr/bin/env bash
# Unpacks the AARs' classes, links the resources with aapt and writes Robolectric's test config.
set -euo pipefail
t=${2:-target}
mkdir -p $t/aar-classes $t/generated-sources/r $t/test-classes/com/android/tools
pkgs=() ; sdirs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/aar-classes
  if [ -d "$d/res" ] && [ -f "$d/AndroidManifest.xml" ]; then
    # aapt (v1) knows ids only as <item type="id">, and framework-res (API 29) has no android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' -e '/lStar/d' {} +
    sdirs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
(cd $t/aar-classes && jar cf ../aars.jar .)
mkdir -p $t/aar-test-classes
for a in $t/aar-test/*.aar; do unzip -qo "$a" classes.jar -d $t/aar-test && unzip -qo $t/aar-test/classes.jar -d $t/aar-test-classes; done
(cd $t/aar-test-classes && jar cf ../test-aars.jar .)
# android-all carries Kotlin 1.9 module files that Kotlin 1.7 rejects: compile against a copy without them.
python3 -c 'import sys,zipfile; i=zipfile.ZipFile(sys.argv[1]); o=zipfile.ZipFile(sys.argv[2],"w",zipfile.ZIP_DEFLATED); [o.writestr(e,i.read(e)) for e in i.infolist() if not e.filename.endswith(".kotlin_module")]' "$1/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar" $t/android.jar
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${sdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=kz.elnemex.android
P
