#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes into target/classes and
# makes R (com.elrevia and every library package) and resources.ap_ with Debian's aapt.
# Usage: build/aapt.sh [output dir, default target]
set -e
cd "$(dirname "$0")/.."
out=${1:-target}
mkdir -p "$out/generated-sources/r" target/classes
res=()
pkgs=()
for f in target/aar-files/*.aar; do
    d=target/aar/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$f" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes -x 'META-INF/*'; done
    fi
    # The AndroidX AARs that Firebase brings redefine the support library's attributes: their
    # classes are kept, their resources left out.
    case "$d" in target/aar/androidx.*) continue ;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
