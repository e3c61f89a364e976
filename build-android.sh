#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) from the project directory,
# after maven-dependency-plugin has copied the resolved AARs to target/aar/{main,test}.
#  1. unpacks every AAR; its classes.jar (and libs/*.jar) go into target/classes
#     (test-only AARs such as androidx.test:monitor into target/test-classes),
#  2. compiles the AARs' res/ and the app's res/ with aapt2 and links them against
#     Debian's framework-res.apk into target/android/resources.ap_,
#  3. writes R.java for the app package and every AAR package to target/generated-sources/r,
#  4. writes com/android/tools/test_config.properties for Robolectric,
#  5. builds the JNI library target/native/libtranscode.so with gcc.
set -euo pipefail
export LC_ALL=C
FW=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target
A=$T/android
rm -rf "$A" "$T/generated-sources/r" "$T/native"
mkdir -p "$A/aar" "$A/flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes" "$T/native"

unpack_classes() { # aar-dir dest
  local d=$1 dest=$2
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  return 0
}

overlays=() pkgs=()
for aar in "$T"/aar/main/*.aar; do
  n=$(basename "$aar" .aar); d=$A/aar/$n
  unzip -q -o "$aar" -d "$d"
  unpack_classes "$d" "$T/classes"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$A/flat/$n.zip"
    overlays+=(-R "$A/flat/$n.zip")
  fi
done
for aar in "$T"/aar/test/*.aar; do  # test-scope AARs (androidx.test:monitor, ...)
  n=$(basename "$aar" .aar)
  [ -f "$T/aar/main/$n.aar" ] && continue
  unzip -q -o "$aar" -d "$A/aar/$n"
  unpack_classes "$A/aar/$n" "$T/test-classes"
done

# Debian's framework-res.apk is API 29 (and aapt2 can't read android-all's API 35 resources.arsc):
# build a stub "android" package with the public attrs added in API 30-35 (lStar, ...)
# at their real IDs, read from android-all's android.R$attr, and link against both.
javap -constants -cp "$ANDROID_ALL" 'android.R$attr' \
  | sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9-]*\);/\1 \2/p' | sort > "$A/attrs-sdk.txt"
aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([^:]*\):.*/\1/p' \
  | sort -u > "$A/attrs-fw.txt"
mkdir -p "$A/fwstub/res/values"
{ echo '<resources>'
  join -v1 "$A/attrs-sdk.txt" "$A/attrs-fw.txt" | while read -r n id; do
    printf '<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>' "$n"
    printf '<public type="attr" name="%s" id="0x%08x"/>\n' "$n" "$id"
  done
  echo '</resources>'; } > "$A/fwstub/res/values/attrs.xml"
echo '<manifest package="android"/>' > "$A/fwstub/AndroidManifest.xml"
aapt2 compile --dir "$A/fwstub/res" -o "$A/fwstub/flat.zip"
aapt2 link -x --manifest "$A/fwstub/AndroidManifest.xml" -o "$A/android-newattrs.apk" "$A/fwstub/flat.zip"

aapt2 compile --dir src/main/res -o "$A/flat/app.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^cn\.calvitec\.calvitec$' | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -I "$FW" -I "$A/android-newattrs.apk" --manifest src/main/AndroidManifest.xml -o "$A/resources.ap_" \
  --java "$T/generated-sources/r" --extra-packages "$extra" --auto-add-overlay \
  "${overlays[@]}" -R "$A/flat/app.zip" "${assets[@]}"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=cn.calvitec.calvitec
PROPS

# the stand-in of the native transcoding library (stubs/native/transcode.c), for java.library.path
gcc -shared -fPIC -O2 -Wall -o "$T/native/libtranscode.so" stubs/native/transcode.c \
  -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -lpthread
