#!/bin/sh
# Run by Maven in generate-sources, after dependency:copy-dependencies has copied every
# AAR to target/aar/. It
#  1. installs Debian's aapt and framework-res.apk (API 29) if missing,
#  2. unpacks each AAR and extracts its classes.jar (and libs/*.jar) into target/classes,
#  3. links app + library resources with aapt into target/resources.ap_ and writes
#     R.java for the app and every library package into target/generated-sources/r,
#  4. writes com/android/tools/test_config.properties (Robolectric's build-system API).
set -eu
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q && apt-get install -y -q aapt android-framework-res unzip
fi
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res="" pkgs=""
for a in $T/aar/*.aar; do
  d=${a%.aar}/
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -n "$(find "$d"res -type f 2>/dev/null | head -n 1)" ]; then  # has resources: overlay them, give it an R
    res="$res -S ${d}res"
    # aapt (v1) predates three things AARs built with aapt2 use: <id name=".."/>, a format on a
    # re-declared android: attribute in <declare-styleable>, and @id/ references to ids
    # declared further down a layout.
    find "$d"res -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' {} +
    find "$d"res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -I "$FW" \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  --extra-packages "${pkgs#:}" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
