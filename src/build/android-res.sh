#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin has copied every AAR
# into target/aars (compile scope) and target/aars-test (test only).
#  1. unpacks each AAR next to it, unzips its classes.jar and libs/*.jar into target/classes
#     (test-only AARs: target/test-classes)
#  2. runs aapt over the app's res plus every AAR's res, generating R for the app and each library package
#  3. writes com/android/tools/test_config.properties for Robolectric's binary-resources mode
set -euo pipefail
basedir=$1; target=$2; framework=$3; apppkg=$4

classes="$target/classes"; testclasses="$target/test-classes"
gen="$target/generated-sources/r"; apk="$target/resources.ap_"
mkdir -p "$classes" "$testclasses" "$gen" "$target/assets"

unzip_classes() { # $1 = unpacked AAR dir, $2 = destination
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 'module-info.class' 2>/dev/null
  done
  return 0
}

unpack() { # $1 = file.aar -> prints the directory it was unpacked into
  local d="${1%.aar}"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"; echo "$d"
}

# AARs are written for aapt2; rewrite the three constructs aapt (v1) rejects:
#  <id name="x"/>                                   -> <item type="id" name="x"/>
#  <attr format="float" name="android:alpha"/> in a declare-styleable (a redefinition for aapt)
#                                                   -> <attr name="android:alpha"/>
#  a layout's "@id/x" ahead of the "@+id/x" that declares it -> "@+id/x" (aapt2 resolves forward refs)
fix_values() { # $1 = res dir
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
  find "$1" -path '*/values*/*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} +
}

res_args=(); pkgs=()
for f in "$target"/aars/*.aar; do
  aar=$(unpack "$f")
  unzip_classes "$aar" "$classes"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    fix_values "$aar/res"
    res_args+=(-S "$aar/res")
  fi
  # a library whose R.txt is non-empty references its own R class: generate it
  if [ -s "$aar/R.txt" ] || [ -d "$aar/res" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
for f in "$target"/aars-test/*.aar; do
  [ -f "$f" ] && unzip_classes "$(unpack "$f")" "$testclasses"
done

extra=$(printf "%s\n" "${pkgs[@]}" | grep -v -e "^$apppkg\$" -e "^androidx.cardview\$" | sort -u | paste -sd: -)

cmd=(aapt package -f -m --auto-add-overlay
  -M "$basedir/src/main/AndroidManifest.xml"
  -S "$basedir/src/main/res" "${res_args[@]}"
  -I "$framework"
  -J "$gen"
  --extra-packages "$extra"
  -F "$apk")
printf '%q ' "${cmd[@]}" > "$target/aapt-command.txt"
"${cmd[@]}"

mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$apk
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=$apppkg
EOF
