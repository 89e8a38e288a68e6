#!/bin/bash
# Puts the classes of the AARs that Maven copied to target/dependency/<scope>/ on the class path
# (target/classes, or target/test-classes for test-scope AARs), then makes R and target/resources.ap_
# with aapt from src/main/res and the libraries' resources.
set -e
cd target
rm -rf aar
mkdir -p aar classes test-classes generated-sources/r
res=()
packages=()
for f in dependency/*/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    out=classes
    [[ $f == dependency/test/* ]] && out=test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" -A ../src/main/assets \
    --extra-packages "$extra" -J generated-sources/r -F resources.ap_
