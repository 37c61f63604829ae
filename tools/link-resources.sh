#!/usr/bin/env bash
# Links the app's resources with those of the unpacked AARs under Debian's aapt (v1): writes R.java for
# the app and each library package, the resource APK, and the test_config.properties through which
# Robolectric loads them. It also puts each AAR's classes.jar on the class path (target/classes).
set -euo pipefail
build=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$build/generated-sources/r
mkdir -p "$gen" "$build/classes/com/android/tools" "$build/assets"
res=() pkgs=()
for aar in "$build"/aar/*.aar; do
  d=${aar%.aar}/
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$build/classes" >/dev/null 2>&1
  done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    # aapt 1 rejects the <id name="x"/> form in values
    find "$d"res -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "${d}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$build/resources.ap_"
cat > "$build/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_merged_assets=$build/assets
android_custom_package=com.dratafen.instant
PROPS
