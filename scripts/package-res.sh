#!/usr/bin/env bash
# Packages res/, assets/ and the manifest with Debian's aapt for Robolectric.
# R.java stays the R class: values/public.xml, generated here, pins each resource that ships to its id in R.java.
set -eu
cd "$(dirname "$0")/.."
out=${1:-target}
mkdir -p "$out/aar" "$out/test-classes/com/android/tools"
[ -f "$out/aar/classes.jar" ] || (cd "$out/aar" && unzip -o -q monitor.aar classes.jar)
rm -rf "$out/res" && cp -r res "$out/res" && mkdir -p "$out/res/values" assets
python3 scripts/public_xml.py src/main/java/com/zalralor/ChrisBrown/R.java "$out/res"
aapt package -f -M AndroidManifest.xml -S "$out/res" -A assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$out" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/AndroidManifest.xml
PROPS
