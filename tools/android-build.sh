#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that Maven copied to
# <build dir>/aars (classes into classes/, test-only ones into test-classes/), runs
# Debian's aapt over the app's and the AARs' resources to write R and resources.ap_,
# and writes the config Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
GEN=$T/generated-sources/r
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar-unpacked $GEN

unpack() { # aar, class dir
    local aar=$1 out=$2 dir=$T/aar-unpacked/$(basename "$1" .aar)
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        touch "$dir/.done"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]   # 11: an empty jar
    done
    return 0
}

res_args=(); pkgs=()
for aar in $T/aars/all/*.aar; do
    name=$(basename "$aar")
    if [ -f "$T/aars/main/$name" ]; then unpack "$aar" $T/classes; else unpack "$aar" $T/test-classes; continue; fi
    dir=$T/aar-unpacked/${name%.aar}
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}:music.technostore.mp3player.youtube")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $GEN -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=music.technostore.mp3player
PROPS
