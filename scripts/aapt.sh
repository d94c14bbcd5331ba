#!/usr/bin/env bash
# Compiles the app's and the libraries' resources with Debian's aapt (run by Maven in generate-sources).
# In: target/aars/main/*.aar and target/aars/test/*.aar (copied by maven-dependency-plugin).
# Out: target/resources.ap_ (read by Robolectric), target/generated-sources/aapt (R classes),
#      the libraries' R classes and AAR classes in target/classes, androidx.test monitor in target/test-aar-classes.
set -euo pipefail
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
APP_PKG=com.cyrelio.a8yourfavoriterestaurantsmanager
T=target
rm -rf "$T/aar" "$T/generated-sources/aapt" "$T/r-classes"
mkdir -p "$T/aar" "$T/generated-sources/aapt" "$T/classes" "$T/test-aar-classes" "$T/r-classes"

for f in "$T"/aars/main/*.aar; do
  unzip -q -o "$f" -d "$T/aar/$(basename "$f" .aar)"
done

# Three rewrites aapt 1 needs in the libraries' XML.
find "$T/aar" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
find "$T/aar" -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -e 's#="@id/#="@+id/#g'

res_args=(); pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"

# The libraries' R classes; the app's R stays src/main/java's R.java.
find "$T/generated-sources/aapt" -name R.java ! -path "*/${APP_PKG//.//}/*" > "$T/r-sources.txt"
javac -nowarn --release 17 -d "$T/classes" @"$T/r-sources.txt"

for d in "$T"/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
done
for f in "$T"/aars/test/*.aar; do
  [ -f "$f" ] || continue
  unzip -q -o -p "$f" classes.jar > "$T/monitor-classes.jar"
  unzip -q -o "$T/monitor-classes.jar" -d "$T/test-aar-classes"
done
