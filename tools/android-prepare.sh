#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml). Arguments:
#   $1 project basedir   $2 build directory (target)   $3 app package (for R)
#   $4 file listing the compile-scope AARs   $5 file listing all (incl. test-scope) AARs
# The two list files are written just before by maven-dependency-plugin:build-classpath
# (one path-separator-separated line each).
# It (1) unpacks every AAR into target/aar/NNN-name/, (2) extracts each AAR's classes.jar
# (and libs/*.jar) into target/classes (compile-scope AARs) or target/test-classes
# (test-only AARs, e.g. androidx.test:monitor), (3) runs aapt v1 over src/main/res plus every
# AAR's res/ to generate R.java (app + every library package) and target/resources.ap_,
# (4) writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3; MAIN_LIST=$4; ALL_LIST=$5
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=${ANDROID_MIN_SDK:-21}
TARGET_SDK=${ANDROID_TARGET_SDK:-28}

command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found; run tools/install-prereqs.sh" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing; run tools/install-prereqs.sh" >&2; exit 1; }

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN_AARS < <(split "$MAIN_LIST")
mapfile -t ALL_AARS < <(split "$ALL_LIST")

rm -rf "$OUT/aar/unpacked" "$OUT/generated-sources/r"
mkdir -p "$OUT/aar/unpacked" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r"

RES_ARGS=(); PKGS=(); i=0
unpack() { # $1 aar, $2 classes destination, $3 dir-name prefix; sets DIR
  i=$((i+1))
  DIR="$OUT/aar/unpacked/${3:-}$(printf '%03d' $i)-$(basename "$1" .aar)"
  mkdir -p "$DIR"
  unzip -q -o "$1" -d "$DIR"
  local jar
  for jar in "$DIR/classes.jar" "$DIR"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
for aar in "${MAIN_AARS[@]}"; do
  unpack "$aar" "$OUT/classes"
  if [ -d "$DIR/res" ] && [ -n "$(find "$DIR/res" -type f -print -quit)" ]; then RES_ARGS+=(-S "$DIR/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$DIR/AndroidManifest.xml" | head -n1)
  if [ -s "$DIR/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then PKGS+=("$pkg"); fi
done
for aar in "${ALL_AARS[@]}"; do
  printf '%s\n' "${MAIN_AARS[@]}" | grep -qxF "$aar" && continue
  unpack "$aar" "$OUT/test-classes" test-only-
done

# A minimal manifest merge (aapt v1 has none): the app manifest, with every compile-scope AAR's
# <application> children (activities, services, meta-data such as com.google.android.gms.version)
# added, and ${applicationId} replaced by the package. Used by aapt (-M) and by Robolectric.
MERGED="$OUT/AndroidManifest.xml"
LIB_APP_CHILDREN="$OUT/aar/application-children.xml"
: > "$LIB_APP_CHILDREN"
for m in "$OUT"/aar/unpacked/*/AndroidManifest.xml; do
  case "$m" in *"/test-only-"*) continue;; esac
  awk '
    /<application/ { inapp = 1; opening = 1 }
    inapp && opening { if ($0 ~ /\/>/) { inapp = 0 } ; if ($0 ~ />/) { opening = 0 } ; next }
    /<\/application>/ { inapp = 0; next }
    inapp { print }
  ' "$m" >> "$LIB_APP_CHILDREN"
done
awk -v children="$LIB_APP_CHILDREN" '
  /<\/application>/ { while ((getline line < children) > 0) print line }
  { print }
' "$BASE/src/main/AndroidManifest.xml" | sed "s/\${applicationId}/$APP_PKG/g" > "$MERGED.tmp"
# Gradle projects keep minSdk/targetSdk in build.gradle: add <uses-sdk> if the manifest has none,
# or Robolectric does not see the intended targetSdkVersion (without it, it reported 24 here).
if grep -q '<uses-sdk' "$MERGED.tmp"; then mv "$MERGED.tmp" "$MERGED"; else
  awk -v sdk="    <uses-sdk android:minSdkVersion=\"$MIN_SDK\" android:targetSdkVersion=\"$TARGET_SDK\" />" '
    /<application/ && !done { print sdk; done = 1 } { print }' "$MERGED.tmp" > "$MERGED"
  rm -f "$MERGED.tmp"
fi

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

# (aapt's "nothing matches overlay file ..., for flavor watch-v20" notes about Play services' res are harmless)
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -M "$MERGED" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  --custom-package "$APP_PKG" --extra-packages "$EXTRA" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_" \
  | { grep -v 'nothing matches overlay file' || true; }

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MERGED
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prepare: ${#MAIN_AARS[@]} AARs (+$(( ${#ALL_AARS[@]} - ${#MAIN_AARS[@]} )) test-only), ${#RES_ARGS[@]} res args, R for $APP_PKG + ${#PKGS[@]} library packages"
