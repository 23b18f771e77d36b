#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res/ to aapt) and runs Debian's aapt
# to make R and the resource apk that Robolectric loads. Argument: Maven's target folder.
set -e
target=$1
out=$target/aar-unpacked
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages="com.teldavio:com.teldavio.activity"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    # Robolectric's own test AARs go onto the test class path only.
    case "$name" in androidx.test*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    case "$name" in androidx.test*) continue ;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
# The font asset m_bold.OTF is a copy of DejaVu Sans Bold (Debian's fonts-dejavu-core).
mkdir -p "$target/assets"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf "$target/assets/m_bold.OTF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
