#!/usr/bin/env bash
# Makes the AAR dependencies usable by plain Maven and compiles the Android
# resources with Debian's aapt (v1).  Maven runs it in generate-sources:
#
#   bash tools/android-res.sh <project.basedir> <project.build.directory>
#
# Input, copied there by maven-dependency-plugin earlier in the same phase:
#   target/aar/main/*.aar   compile and runtime scoped AARs
#   target/aar/test/*.aar   test-only AARs (androidx.test:monitor, ...)
#   target/android-34.jar   org.robolectric:android-all for API 34; aapt links
#                           against its resources.arsc (-I)
# Output:
#   the classes.jar (and libs/*.jar) of each AAR unzipped into target/classes
#   (test AARs: target/test-classes), where javac, surefire and Robolectric see them
#   target/generated-sources/aapt/**/R.java   the app's R and one R per library package
#   target/app.ap_          resources APK (binary manifest, resources.arsc, res/)
#   target/R.txt            the final symbol table, for reference
set -euo pipefail

base=$(cd "$1" && pwd)
mkdir -p "$2"
build=$(cd "$2" && pwd)

aapt=${AAPT:-aapt}
platform=$build/android-34.jar
work=$build/aar/exploded
gen=$build/generated-sources/aapt

command -v "$aapt" >/dev/null 2>&1 || { echo "android-res.sh: no $aapt; apt-get install -y aapt" >&2; exit 1; }
command -v unzip >/dev/null 2>&1 || { echo "android-res.sh: no unzip; apt-get install -y unzip" >&2; exit 1; }
[ -f "$platform" ] || { echo "android-res.sh: $platform missing" >&2; exit 1; }

rm -rf "$work" "$gen"
mkdir -p "$work/main" "$work/test" "$gen" "$build/classes" "$build/test-classes"

# 1. explode each AAR; its code goes straight into a class output folder
explode() { # <folder of .aar files> <where to explode> <classes folder>
  local aar dir jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$2/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$3"; fi
    done
  done
}
explode "$build/aar/main" "$work/main" "$build/classes"
explode "$build/aar/test" "$work/test" "$build/test-classes"

# 2. library resources: rewrite the aapt2-only syntax that aapt (v1) rejects
res_args=()
packages=()
for dir in "$work"/main/*/; do
  dir=${dir%/}
  # a library with symbols in R.txt (no R.txt: with a res folder) needs its own R
  # class, which classes.jar lacks: aapt writes one per --extra-packages entry,
  # each holding every id of the merged table
  if [ -s "$dir/R.txt" ] || { [ ! -e "$dir/R.txt" ] && [ -d "$dir/res" ]; }; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  [ -d "$dir/res" ] || continue
  shopt -s nullglob
  values=("$dir"/res/values*/*.xml)
  shopt -u nullglob
  if [ ${#values[@]} -gt 0 ]; then
    # <id name="x"/>  ->  <item type="id" name="x"/>
    sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "${values[@]}"
    # <macro name="m">v</macro>: put v wherever @macro/m is used, drop the definitions
    macros=$(sed -n -E 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1\\b|\2|g#p' "${values[@]}")
    if [ -n "$macros" ]; then
      printf '%s\n' "$macros" > "$dir/macros.sed"
      { grep -rlZ '@macro/' "$dir/res" || true; } | xargs -0 -r sed -i -f "$dir/macros.sed"
      sed -i -E '/<macro name=/d' "${values[@]}"
    fi
    # <dimen name="x">30%</dimen>: aapt takes a fraction only as an <item> with that format
    sed -i -E 's#<dimen name="([^"]+)">([^<]*%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' "${values[@]}"
    # <attr format="float" name="android:alpha"/> in a styleable: aapt takes the format
    # as a second definition of the framework attr; a reference needs none
    sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g; s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' "${values[@]}"
  fi
  # aapt2 accepts @id/x before the @+id/x that declares it, aapt does not: use @+id
  { grep -rlZ --include='*.xml' '"@id/' "$dir/res" || true; } | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
  res_args+=(-S "$dir/res")
done

# 3. compile: the app's res first (it wins), the libraries as overlays
# the R classes the app's code names besides its own package (de.ixledex.Vorrat)
packages+=(app.pantry pantry common)
extra=$(IFS=:; echo "${packages[*]}")
"$aapt" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$platform" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  --output-text-symbols "$build" \
  -F "$build/app.ap_"
