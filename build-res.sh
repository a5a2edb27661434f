#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#   $1 = ${project.build.directory}   $2 = app package   $3 = framework-res.apk
#   $4 = app root (src/main/res, assets)   $5 = AndroidManifest.xml
# Expects maven-dependency-plugin (copy-dependencies) to have copied every AAR into $1/aar-files/.
# - unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (javac/kotlinc/surefire see them)
# - runs Debian's aapt over src/main/res + every AAR res/ -> R.java for all packages + resources.apk
set -euo pipefail
TARGET=$1; APP_PKG=$2; FRAMEWORK=$3
BASE=$(cd "$(dirname "$0")" && pwd)
ROOT=${4:-$BASE}; MANIFEST=${5:-$ROOT/src/main/AndroidManifest.xml}
GEN=$TARGET/generated-sources/r
CLASSES=$TARGET/classes
mkdir -p "$GEN" "$CLASSES"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

unz() { # unz ZIP DIR   (unzip if installed, else the JDK's jar tool)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}
# aapt2-era AAR resources use syntax that Debian's aapt (v1) rejects; patch them once after unpacking.
fix_res() {
  local res=$1
  # values-v31/... reference @android:color/system_* etc. (API 31+) that API-29 framework-res lacks:
  # drop every dir qualified -v30 and up (at runtime Robolectric falls back to the lower ones)
  find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
  # <id name="x"/>                              -> "Found tag id where item is expected"
  # <attr format="float" name="android:alpha"/> -> 'Attribute "android:alpha" has already been defined'
  # <dimen name="x">30%</dimen>                 -> "Fraction types not allowed"
  find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
  # app:x="@id/y" where y is declared later with @+id -> "No resource found that matches the given name"
  find "$res" ! -path '*/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  # <macro> (aapt2 only) -> inline it
  if grep -rqs '<macro ' "$res"; then python3 "$BASE/expand-macros.py" "$res"; fi
  # android:lStar (API 31, core >= 1.7) is not in API-29 framework-res -> "No resource found that matches
  # the given name: attr 'android:lStar'". Declare a local attr "android_lStar" instead: aapt then still
  # emits R.styleable.ColorStateListItem_android_lStar, the field core's classes were compiled against.
  find "$res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
  find "$res" ! -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#[[:space:]]android:lStar="[^"]*"##g' {} +
}
for f in "$TARGET"/aar-files/*.aar; do
  d="$TARGET/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unz "$f" "$d"
    if [ -d "$d/res" ]; then fix_res "$d/res"; fi
  fi
done

RES_ARGS=(-S "$ROOT/src/main/res")
ASSET_ARGS=()
if [ -d "$ROOT/src/main/assets" ]; then ASSET_ARGS+=(-A "$ROOT/src/main/assets"); fi
PKGS=()
for aar in "$TARGET"/aars/*/; do
  if [ -f "$aar/classes.jar" ]; then unz "$aar/classes.jar" "$CLASSES"; fi
  for j in "$aar"/libs/*.jar; do if [ -f "$j" ]; then unz "$j" "$CLASSES"; fi; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    RES_ARGS+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
  fi
  if [ -d "$aar/assets" ]; then ASSET_ARGS+=(-A "$aar/assets"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$TARGET/resources.apk"
echo "aapt: R.java for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages, $TARGET/resources.apk"
