#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, makes their resources readable by Debian's
# aapt (v1), and generates R for the app and every library with resources.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/gen-ids/values $T/generated-sources/r $T/test-classes/com/android/tools

if [ ! -f $T/aar/.stamp ] || [ pom.xml -nt $T/aar/.stamp ]; then
    rm -rf $T/aar/*
    for aar in $T/aars/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$T/aar/$name
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 knows neither <id name=".."/> nor format= on an android: attr in a styleable.
            find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g'
        fi
    done
    touch $T/aar/.stamp
fi

# Every id of every library declared up front: aapt v1 rejects a forward @id reference.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    cat $T/aar/*/R.txt 2>/dev/null | awk '$2 == "id" { print "    <item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
    echo '</resources>'
} > $T/gen-ids/values/ids.xml

resdirs=(-S src/main/res)
packages=()
for dir in $T/aar/*/; do
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
resdirs+=(-S $T/gen-ids)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resdirs[@]}" "${assets[@]}" \
    -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.jalvofen.wideo
PROPS
