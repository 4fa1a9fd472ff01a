#!/usr/bin/env bash
# Puts the classes of the AAR libraries on the class path and makes R and the resource package with
# Debian's aapt from the app's res/ and the libraries' res/. Run by Maven in generate-sources.
set -euo pipefail
base=$1
framework=$2
t=$base/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }

unpack() { # aar, folder its classes go to
    local d=$t/aar/$(basename "$1" .aar)
    if [ ! -d "$d" ]; then
        unzip -q -o "$1" -d "$d"
        # aapt v1 takes no <id/> tags in values
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    fi
    if [ ! -f "$d/.unpacked" ] || [ ! -d "$2/META-INF" ]; then
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF'
        done
        touch "$d/.unpacked"
    fi
    echo "$d"
}

res=()
packages=()
runtime=$(aars "$t/aars-runtime.txt")
for a in $runtime; do
    d=$(unpack "$a" "$t/classes")
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for a in $(aars "$t/aars-test.txt"); do
    grep -qxF "$a" <<< "$runtime" || unpack "$a" "$t/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.draroria.earnmore
PROPS
