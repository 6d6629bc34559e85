#!/usr/bin/env bash
# Android resource step of the Maven build (run by maven-antrun-plugin in generate-sources).
#  1. unpack every aar that maven-dependency-plugin copied:
#       AAR_FILES_DIR/*.aar -> AAR_DIR/<groupId.artifactId-version>/   (compile/runtime scope)
#       TEST_AAR_FILES_DIR/*.aar -> TEST_AAR_DIR/...                    (test scope, classes only)
#  2. aapt (v1, Debian) compiles src/main/res + every main aar's res/ against framework-res.apk into
#       GEN_DIR/**/R.java  for the manifest package, EXTRA_PACKAGES and every aar's own package
#       OUT_APK            binary resources (resources.arsc, binary manifest, res/, assets/) for Robolectric
# All inputs come as environment variables (see pom.xml).
set -euo pipefail

: "${AAPT:=aapt}"
: "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${MANIFEST:?}" "${RES_DIR:?}" "${AAR_FILES_DIR:?}" "${AAR_DIR:?}" "${GEN_DIR:?}" "${OUT_APK:?}"
: "${TEST_AAR_FILES_DIR:=}" "${TEST_AAR_DIR:=}" "${ASSETS_DIR:=}" "${EXTRA_PACKAGES:=}" "${JAVA_DIR:=}"

command -v "$AAPT" >/dev/null || { echo "aapt not found ($AAPT): run .ci/install-android-tools" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: run .ci/install-android-tools" >&2; exit 1; }
shopt -s nullglob

# --- 1. unpack (always from scratch: cheap, and nothing of an old version survives) ---
unpack_all() { # <dir with .aar files> <destination root>
  local from=$1 to=$2 f dest v
  rm -rf "$to"
  mkdir -p "$to"
  [ -d "$from" ] || return 0
  for f in "$from"/*.aar; do
    dest="$to/$(basename "$f" .aar)"
    mkdir -p "$dest"
    if command -v unzip >/dev/null 2>&1; then
      unzip -q -o "$f" -d "$dest"
    else
      (cd "$dest" && jar xf "$f")   # JDK fallback
    fi
    # aapt2-era shorthand that Debian's aapt (v1) rejects ("Found tag id where item is expected"):
    #   <id name="x"/>  ->  <item type="id" name="x"/>
    for v in "$dest"/res/values*/*.xml; do
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*(/>|>[[:space:]]*</id>)#<item type="id" name="\1"/>#g' "$v"
    done
  done
}
unpack_all "$AAR_FILES_DIR" "$AAR_DIR"
[ -n "$TEST_AAR_DIR" ] && unpack_all "$TEST_AAR_FILES_DIR" "$TEST_AAR_DIR"

# --- 2. aapt ---
args=(package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" -S "$RES_DIR")
packages=()
[ -n "$EXTRA_PACKAGES" ] && IFS=':' read -r -a packages <<<"$EXTRA_PACKAGES"

# Each aar with resources: its res/ becomes another -S (the app's res/ comes first and wins), and its
# manifest package goes to --extra-packages, because its classes reference <package>.R fields (R.txt).
for aar in "$AAR_DIR"/*/; do
  aar=${aar%/}
  has_res=false
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    has_res=true
    args+=(-S "$aar/res")
  fi
  if $has_res || [ -s "$aar/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

if [ -n "$ASSETS_DIR" ] && [ -d "$ASSETS_DIR" ]; then
  args+=(-A "$ASSETS_DIR")
fi

manifest_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
# packages whose R.java stands in the sources already (kept with their own ids): aapt must not write them again
own_r=$manifest_pkg
[ -n "$JAVA_DIR" ] && own_r+=$'\n'$(find "$JAVA_DIR" -name R.java -exec sed -n 's/^package \([^;]*\);.*/\1/p' {} +)
extra=$(printf '%s\n' "${packages[@]}" | grep -v -x -F "$own_r" | sort -u | paste -s -d: -)
[ -n "$extra" ] && args+=(--extra-packages "$extra")

rm -rf "$GEN_DIR"
mkdir -p "$GEN_DIR" "$(dirname "$OUT_APK")"
args+=(-J "$GEN_DIR" -F "$OUT_APK")

echo "aapt-package: $AAPT ${args[*]}"
"$AAPT" "${args[@]}"
echo "aapt-package: wrote $OUT_APK and R.java for $manifest_pkg${extra:+:$extra}"
