#!/usr/bin/env bash
# Unzips the AARs that Maven copied to $1/aar ($1 is the build folder, target by default), runs
# aapt once over the app's and the AARs' resources (R.java for the app's and each AAR's package,
# and $1/resources.ap_), then unzips the AARs' classes into $1/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
out=$target/aar
res=(-S src/main/res)
pkgs=()
for aar in "$out"/*.aar; do
  dir="${aar%.aar}"
  unzip -qo "$aar" -d "$dir"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -d "$dir/res" ] && pkgs+=("$pkg")
done
mkdir -p "$target/generated-sources/r" "$target/classes"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
for aar in "$out"/*.aar; do
  dir="${aar%.aar}"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
  done
done
exit 0
