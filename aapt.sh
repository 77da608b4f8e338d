#!/bin/bash
# Runs in generate-sources (exec-maven-plugin). Args: <basedir> <file with ':'-separated AAR paths>
#  1. unzips every AAR into target/aars/<name>/ and its classes.jar + libs/*.jar into target/classes
#  2. aapt: R.java for the app package and every AAR package that has resources, plus target/resources.ap_
#  3. zips merged assets into the apk, writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
B=$(cd "$1" && pwd); T=$B/target; LIST=$2
FW=/usr/share/android-framework-res/framework-res.apk   # Debian android-framework-res (API 29)
GEN=$T/generated-sources/r; CFG=$T/generated-test-resources/robolectric/com/android/tools
ASSETS=$T/merged-assets/assets
mkdir -p "$T/aars" "$T/classes" "$GEN" "$CFG"
rm -rf "$ASSETS" "$T/r-tmp"; mkdir -p "$ASSETS" "$T/r-tmp"

RES=(-S "$B/src/main/res")   # app res first = wins; each AAR res dir is an overlay (--auto-add-overlay)
PKGS=()
IFS=: read -r -a AARS < "$LIST" || true
for aar in "${AARS[@]}"; do
  [ -n "$aar" ] || continue
  d=$T/aars/$(basename "$aar" .aar)
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; touch "$d/.stamp"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do        # AAR classes -> target/classes
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$ASSETS/"; fi
  if [ -s "$d/R.txt" ]; then                             # empty R.txt = library references no R
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx 'xyz.obviren.taiwan_pharmacy' | sort -u | paste -sd: -)

# Assets are NOT passed to aapt (-A): aapt v1 gunzips "*.gz" assets and strips the .gz suffix.
# They are zipped into the apk afterwards instead (AAR assets first, the app's on top).
if [ -d "$B/src/main/assets" ]; then cp -r "$B/src/main/assets/." "$ASSETS/"; fi

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I "$FW" -J "$T/r-tmp" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_"
if [ -n "$(ls -A "$ASSETS")" ]; then (cd "$ASSETS/.." && zip -qrD "$T/resources.ap_" assets); fi

# Copy only changed R.java files (unchanged mtime => maven-compiler-plugin skips recompiling)
(cd "$T/r-tmp" && find . -name '*.java') | while read -r f; do
  cmp -s "$T/r-tmp/$f" "$GEN/$f" || { mkdir -p "$(dirname "$GEN/$f")"; cp "$T/r-tmp/$f" "$GEN/$f"; }
done
(cd "$GEN" && find . -name '*.java') | while read -r f; do [ -f "$T/r-tmp/$f" ] || rm "$GEN/$f"; done

cat > "$CFG/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=xyz.obviren.taiwan_pharmacy
PROPS
echo "aapt.sh: ${#AARS[@]} AARs; R.java for xyz.obviren.taiwan_pharmacy + ${#PKGS[@]} library packages"
