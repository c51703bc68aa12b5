#!/bin/bash
# Run by exec-maven-plugin (generate-sources) in the project directory, after maven-dependency-plugin has
# copied every AAR (direct and transitive) to target/aar/<scope>/. For each AAR it:
#   - puts classes.jar and libs/*.jar on the class path: unpacked into target/classes
#     (target/test-classes for test-scoped AARs such as androidx.test:monitor);
#   - hands res/ to aapt and its manifest package to --extra-packages (so R is generated there too,
#     with the app's ids), and copies assets/ into target/merged-assets;
#   - warns about components/permissions of its manifest missing from src/main/AndroidManifest.xml.
# Then aapt compiles src/main/res + all AAR res into target/app.ap_ (for Robolectric) and R.java files
# into target/generated-sources/r.
set -euo pipefail
T="$PWD/target"
MANIFEST=src/main/AndroidManifest.xml
rm -rf "$T/aar-unpacked" "$T/merged-assets" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/merged-assets" "$T/aar-unpacked"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/merged-assets/"
res=() pkgs=()
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d="$T/aar-unpacked/$(basename "$aar" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$j" && rm -f META-INF/MANIFEST.MF)
  done
  [ "$scope" = test ] && continue
  # androidx 1.0.0 (through firebase-messaging 20) repeats the support library 28's resources with other attr
  # formats: its res is left out, its R is still written (--extra-packages) with the support library's ids
  case "$(basename "$d")" in androidx.*) ;; *)
    [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ] && res+=(-S "$d/res") ;; esac
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$T/merged-assets/"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  for name in $(tr '\n' ' ' < "$d/AndroidManifest.xml" \
      | grep -oE '<(activity|service|receiver|provider|uses-permission)[^>]*android:name="[^"]*"' \
      | sed 's/.*android:name="\([^"]*\)"/\1/'); do
    grep -q "\"$name\"" "$MANIFEST" || echo "WARNING: $(basename "$d") declares $name: merge it into $MANIFEST" >&2
  done
done
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S src/main/res "${res[@]}" -A "$T/merged-assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
