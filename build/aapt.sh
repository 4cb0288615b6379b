#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to $1/aars by maven-dependency-plugin; $1/test-aars
# holds those of the tests too): their classes go
# into $1/classes, their resources are linked with src/main/res by Debian's aapt into
# $1/resources.ap_, and the R classes of the app and of each library go to $1/generated-sources/r.
set -euo pipefail
shopt -s nullglob
mkdir -p "$1"
target=$(cd "$1" && pwd)
aars=$target/aar
gen=$target/generated-sources/aapt
mkdir -p "$aars" "$target/classes" "$gen" "$target/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# AARs that only the tests need (Robolectric's androidx.test) give their classes to the tests alone.
mkdir -p "$target/test-classes"
for aar in "$target"/test-aars/*.aar; do
    [ -e "$target/aars/$(basename "$aar")" ] && continue
    dir=$aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.ap_"
# aapt writes a Manifest.java too when the manifest declares a permission; the committed one stays.
(cd "$gen" && find . -name R.java | while read -r f; do
    mkdir -p "$target/generated-sources/r/$(dirname "$f")"
    cp "$f" "$target/generated-sources/r/$f"
done)
