#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to TARGET/aars and compiles the app's
# resources with theirs (Debian's aapt) into the resource package that Robolectric loads.
#   usage: tools/aapt.sh TARGET
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
target=$1
gen=$target/generated-sources/aapt
res=() packages=()

unpack() { # AAR, class folder
  local dir=$target/aars/unpacked/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" "$2" && unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}

for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
# Test-only AARs (androidx.test:monitor) go where only the tests see them; their res is not the app's.
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unzip -p "$aar" classes.jar > "$target/aars/$(basename "$aar" .aar).jar"
done
mkdir -p "$target/test-classes"
for jar in "$target"/aars/*.jar; do unzip -qo "$jar" -d "$target/test-classes"; done

rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
# The app's own R.java is committed, with the same ids (res/values/public.xml).
rm "$gen/net/dalvaza/showviewer/R.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=net.dalvaza.showviewer
PROPS
