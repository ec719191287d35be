#!/bin/bash
# Build step run by Maven in generate-sources: puts the classes of the androidx AARs on the class path
# (Maven leaves AARs off it), makes R and the resource table with Debian's aapt, and writes the
# test_config.properties that tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# The AAR lists change with the dependencies: then the unzipped classes of the old set go.
stamp="$(cat $T/aars-runtime.txt $T/aars-test.txt | md5sum)"
if [ "$(cat $T/aars/stamp 2>/dev/null || true)" != "$stamp" ]; then
    rm -rf $T/aars $T/classes $T/test-classes
    mkdir -p $T/aars $T/classes $T/test-classes
    unpack() {   # $1: list file, $2: where the classes go
        { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
            [ -n "$aar" ] || continue
            name="$(basename "$aar" .aar)"
            [ -d "$T/aars/$name" ] && continue
            mkdir -p "$T/aars/$name"
            unzip -q -o "$aar" -d "$T/aars/$name"
            for jar in "$T/aars/$name"/classes.jar "$T/aars/$name"/libs/*.jar; do
                if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
            done
            if [ -d "$T/aars/$name/res" ]; then
                # aapt v1 does not know the aapt2 shorthand <id name="x"/>
                find "$T/aars/$name/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            fi
        done
    }
    unpack $T/aars-runtime.txt $T/classes
    # test-only AARs (androidx.test:monitor and the like)
    tr ':' '\n' < $T/aars-runtime.txt > $T/aars/runtime.list
    { tr ':' '\n' < $T/aars-test.txt; echo; } | grep -vxF -f $T/aars/runtime.list | tr '\n' ':' > $T/aars/test-only.txt || true
    unpack $T/aars/test-only.txt $T/test-classes
    echo "$stamp" > $T/aars/stamp
fi

resdirs=(-S src/main/res)
packages=()
for dir in $T/aars/*/; do
    if [ -d "$dir/res" ] || [ -f "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
extra="$(IFS=:; echo "${packages[*]}")"

mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resdirs[@]}" -I "$FRAMEWORK" \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

mkdir -p $T/test-config/com/android/tools
cat > $T/test-config/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.calletor.testgui.basiccharactersheet.app
EOF
