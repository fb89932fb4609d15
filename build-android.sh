#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml). Maven puts no AAR on a class path, and the
# resources need Debian's aapt 1, so this script:
#  1. unpacks each copied AAR and puts its classes on the compile (or test) class path;
#  2. rewrites what aapt 1 cannot read in the AARs' resources;
#  3. links the app's and the AARs' resources into target/app-res.apk and writes R.java for
#     the app, each AAR package and app.finance;
#  4. tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
packages=app.finance
res_args=()

unpack() { # $1 = AAR, $2 = where its classes go
  local aar=$1 classes=$2 dir=$T/aar-x/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ "$classes" = "$T/classes" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
}

mkdir -p $T/classes $T/test-classes $T/generated-sources/r
for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r \
  --custom-package quick.nnkhire.quickpercentage --extra-packages "$packages" \
  -F $T/app-res.apk

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-res.apk
android_custom_package=quick.nnkhire.quickpercentage
EOF
