#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the aars that it copied to target/aar, compiles the app's
# res with theirs into R (for every package) and target/resources.ap_, and tells Robolectric where
# they are. Needs Debian's aapt and android-framework-res.
set -euo pipefail
target=$PWD/target
res=()
packages=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    dir=${aar%.aar}
    # aar/test holds every scope's aars: take only those that main lacks.
    [ -e "$target/aar/main/${aar##*/}" ] && [ "$aar" != "$target/aar/main/${aar##*/}" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
# The main aars' classes go to target/classes through jarjar (pom.xml); the test ones go here.
for jar in "$target"/aar/test/*/classes.jar; do
    mkdir -p "$target/test-classes" && (cd "$target/test-classes" && jar xf "$jar")
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.valreno.douxue
EOF
