#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the class path,
# makes R with Debian's aapt from res/ and the AARs' res/, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; x=$t/aar-x; mkdir -p $x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
unpack() { # $1 = aar, $2 = classes folder
  d=$x/$(basename "$1" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$1" -d "$d"; }
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  true
}
for a in $t/aar/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar-test/*.aar; do [ -f "$t/aar/$(basename "$a")" ] || unpack "$a" $t/test-classes; done
res=(-S res); pkgs=()
for a in $t/aar/*.aar; do
  d=$x/$(basename "$a" .aar)
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ ${extra:+--extra-packages $extra} 2>&1 \
  | { grep -v "libpng warning" || true; }
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=cn.selrorio.xabapp
P
