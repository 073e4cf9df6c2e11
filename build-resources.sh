#!/bin/sh
# Run by Maven (generate-sources) inside target/: unpacks the AARs that dependency:copy-dependencies left in
# aars/main and aars/test (their classes.jar into classes/ and test-classes/), then has aapt make R for the app
# and for each AAR that carries resources, and the resource package resources.ap_ with the app's assets.
# Usage: build-resources.sh <project dir> <framework-res.apk>
set -e
base=$1
mkdir -p classes test-classes generated-sources/r
res=''
pkgs=''
for kind in main test; do
    out=classes
    [ "$kind" = test ] && out=test-classes
    for aar in aars/$kind/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
        if [ "$kind" = main ] && [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
            res="$res -S $dir/res"
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
        fi
    done
done
aapt package -f -m -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
    -A "$base/src/main/assets" --auto-add-overlay --extra-packages "${pkgs#:}" -I "$2" -F resources.ap_
