#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aars, merges their classes into $1/aar-classes,
# runs Debian's aapt over the app's, the stand-ins' and the AARs' resources (R sources in $1/r,
# binary resources in $1/resources.ap_) and writes the file through which Robolectric finds them.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/aar-classes" "$out/r" "$out/test-config"
mkdir -p "$out/aar" "$out/aar-classes" "$out/r" "$out/test-config/com/android/tools"

res_args=(-S "$top/src/main/res" -S "$top/stubs/res")
packages=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/aar-classes"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

rm -rf "$out/aar-classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -A "$top/src/main/assets" \
  -I "$framework" -J "$out/r" -F "$out/resources.ap_" \
  --extra-packages "$extra"

cat > "$out/test-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.solnero.imageocrword
EOF
