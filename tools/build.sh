#!/bin/sh
# Builds the library: installs what the build needs (Maven, Debian's aapt2 and framework
# resources), does what Maven can't (unpacks the AARs, links their resources and the project's
# with aapt2, compiles the R classes, merges everything into one jar that the pom's android-libs
# profile puts on the class path), then runs Maven with the given arguments, e.g. `test`.
set -e
cd "$(dirname "$0")/.."
if ! command -v mvn >/dev/null || ! command -v aapt2 >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q && apt-get install -y -q maven aapt android-framework-res
fi
out=$PWD/target/android
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out"
mkdir -p "$out/aar" "$out/res" "$out/gen" "$out/classes" "$out/config/com/android/tools" "$out/fw/res/values"
mvn -B -q dependency:copy-dependencies -DincludeTypes=aar -DincludeScope=test -DoutputDirectory="$out/aars"

# framework-res.apk is API 29: a tiny include package adds the one newer attribute core needs.
cat > "$out/fw/AndroidManifest.xml" <<'X'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
X
cat > "$out/fw/res/values/public.xml" <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
aapt2 compile --dir "$out/fw/res" -o "$out/fw/res.zip"
aapt2 link -o "$out/fw-extra.apk" -I "$fw" --manifest "$out/fw/AndroidManifest.xml" "$out/fw/res.zip"

packages=""
links=""
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out/classes" -x META-INF/MANIFEST.MF || [ $? -eq 11 ]; fi
  done
  if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/res/$name.zip"
    links="$links -R $out/res/$name.zip"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done

aapt2 compile --dir src/main/res -o "$out/res/project.zip"
aapt2 link -o "$out/resources.ap_" -I "$fw" -I "$out/fw-extra.apk" \
  --manifest src/main/AndroidManifest.xml --min-sdk-version 24 --target-sdk-version 35 \
  --auto-add-overlay --non-final-ids --java "$out/gen" --extra-packages "${packages#:}" \
  $links -R "$out/res/project.zip"

javac -nowarn -d "$out/classes" $(find "$out/gen" -name '*.java')
jar cf "$out/android-libs.jar" -C "$out/classes" .

cat > "$out/config/com/android/tools/test_config.properties" <<X
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=uz.myid.android.sdk
X

[ $# -eq 0 ] || mvn -B "$@"
