#!/usr/bin/env bash
# The app's resources (adapted from shared/android-build/android-res.sh.sample).
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies
# copied every .aar into target/aar-files/.
#  1. classes.jar (+ libs/*.jar) of every AAR unzipped into target/classes (seen by kotlinc, kapt, javac, surefire)
#  2. aapt: R.java for the app package + every AAR package that has resources, and the
#     resource apk Robolectric loads (app res first, AAR res as overlays)
#  3. com/android/tools/test_config.properties for Robolectric (binary resources mode)
# usage: android-res.sh <project.basedir> <framework-res.apk>
set -euo pipefail
B=$1
FW=$2
T=$B/target
AAR=$T/aar
GEN=$T/generated-sources/r
APP_PKG=$(grep -o 'package="[^"]*"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

CLS=$T/classes
mkdir -p "$CLS" "$T/test-classes/com/android/tools"
rm -rf "$GEN"; mkdir -p "$GEN"

# unzip each .aar (maven-dependency-plugin has no 'aar' unarchiver, so copy + unzip here)
rm -rf "$AAR"; mkdir -p "$AAR"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$AAR/$n"; unzip -qo "$f" -d "$AAR/$n"
done

# the app's res first, then the stand-ins' (stubs/res: the video trimmer's R)
RES=(-S "$B/src/main/res" -S "$B/stubs/res")
PKGS=(life.knowledge4.videotrimmer)
for d in "$AAR"/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$CLS"
  for j in "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$CLS"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 cannot parse two things AGP writes into AAR values*.xml:
    #  <id name="x"/>                      -> <item type="id" name="x"/>
    #  <attr format="f" name="android:x"/> -> <attr name="android:x"/> (re-declaring a framework attr's format)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt1 rejects forward references to ids (@id/x before @+id/x in the same file): make them @+id
    find "$d/res" \( -path '*/layout*' -o -path '*/xml*' -o -path '*/menu*' \) -name '*.xml' \
      -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
  fi
  # a library needs its own R class if it declares resources (R.txt non-empty)
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" \
  "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

# compile the R classes straight into target/classes (as binaries: faster for kotlinc, and
# kotlinc mis-resolves nested AAR classes when R.java sits in a Java source root)
javac -nowarn --release 8 -d "$CLS" $(find "$GEN" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$APP_PKG
EOF
echo "android-res: $(find "$GEN" -name R.java | wc -l) R.java files, $(( ${#RES[@]} / 2 )) res dirs"
