#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar/{main,test},
# puts their classes on the class path (target/classes, target/test-classes),
# compiles app + library resources with aapt (v1) into one resource apk and R classes,
# and writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASEDIR=$(cd "$1" && pwd)          # ${project.basedir}
T="$BASEDIR/target"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
U="$T/aar/unpacked"
rm -rf "$U" "$T/main-src"; mkdir -p "$U" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android"

unpack() { # $1 aar, $2 classes output dir
  local aar=$1 out=$2 name d
  name=$(basename "$aar" .aar); d="$U/$name"
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  return 0
}
for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done

# Resource dirs: app first, then libraries (higher-level libraries before the ones they build on).
PRIORITY=${AAR_RES_PRIORITY:-"material appcompat-resources appcompat"}
RES_ARGS=(-S "$BASEDIR/src/main/res")
LIB_RTXT=()
add_lib() {
  local d=$1 pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  # every library gets an R class (R.txt may exist even without res, e.g. for styleables of deps)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then LIB_RTXT+=("$pkg=$d/R.txt"); fi
}
declare -A DONE=()
for p in $PRIORITY; do
  for d in "$U/$p"-[0-9]*; do [ -d "$d" ] && [ -z "${DONE[$d]:-}" ] && { add_lib "$d"; DONE[$d]=1; }; done
done
for a in "$T"/aar/main/*.aar; do
  d="$U/$(basename "$a" .aar)"; [ -z "${DONE[$d]:-}" ] && { add_lib "$d"; DONE[$d]=1; }
done

# Make library resources digestible for aapt v1 + the API-29 framework-res.apk.
FW_MAX_SDK=${FW_MAX_SDK:-29}
aapt dump resources "$FRAMEWORK" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' > "$T/android/framework-attrs.txt"
LIB_RES=()
for ((i=3; i<${#RES_ARGS[@]}; i+=2)); do LIB_RES+=("${RES_ARGS[$i]}"); done
rm -rf "$T/android/compat-res"
java "$BASEDIR/build/AarResFix.java" fix "$T/android/framework-attrs.txt" "$FW_MAX_SDK" "$T/android/compat-res" "${LIB_RES[@]}"
RES_ARGS+=(-S "$T/android/compat-res")

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)
cp "$BASEDIR/src/main/AndroidManifest.xml" "$T/android/AndroidManifest.xml"
ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
rm -rf "$T/generated-sources/r" "$T/android/aapt-r"; mkdir -p "$T/generated-sources/r" "$T/android/aapt-r"
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/android/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/android/aapt-r" --output-text-symbols "$T/android" -F "$T/android/resources.ap_"
set +x
# R classes: the app's with every symbol, each library's with the symbols of its R.txt (ids from the app's R.txt)
java "$BASEDIR/build/AarResFix.java" rgen "$T/android/R.txt" "$T/generated-sources/r" "$APP_PKG" "${LIB_RTXT[@]}"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$T/android/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PKG
P
