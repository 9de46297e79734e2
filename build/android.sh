#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by exec-maven-plugin in generate-sources):
#  1. each AAR that copy-dependencies put in target/aars: its classes.jar (and libs/*.jar) onto the
#     class path (androidx.test AARs into target/test-aar-classes, on the test class path only), its res/ and package to aapt;
#  2. aapt: R.java for the app and the extra packages, and target/resources.ap_ for Robolectric;
#  3. the properties file that points Robolectric at those resources;
#  4. gcc: each stubs/native/<name>.c into target/native/lib<name>.so.
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"
T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"

RES_ARGS=()
PACKAGES=com.renvozo.oxygen.framework:com.renvozo.myxj.album2:com.renvozo.oxygen.camera:com.renvozo.mvp
for aar in "$T"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$T/aars/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$name" in
      androidx.test*) out="$T/test-aar-classes" ;;  # surefire adds it to the test class path
      *) out="$T/classes" ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qqo "$jar" -d "$out" -x 'META-INF/*' || { rc=$?; [ $rc -eq 1 ] || [ $rc -eq 11 ]; }  # an empty jar
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    PACKAGES="$PACKAGES:$pkg"
  fi
done

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --extra-packages "$PACKAGES" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.renvozo.oxygen
PROPS

JAVA_INC="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")/include"
for c in "$BASE"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  so="$T/native/lib$(basename "$c" .c).so"
  if [ ! -f "$so" ] || [ "$c" -nt "$so" ]; then
    gcc -shared -fPIC -O1 -I"$JAVA_INC" -I"$JAVA_INC/linux" -o "$so" "$c"
  fi
done
