#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (target/classes; androidx.test's on the test class path), compiles the app's
# resources with every AAR's resources by Debian's aapt (R for the app and for each AAR package, and the
# resources .ap_), and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$1
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"
res=() packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        classes=$target/classes
        case $(basename "$dir") in androidx.test.*) classes=$target/test-classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
        done
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -F "$target/resources.ap_"
# Manifest.java stands in src already
rm -f "$gen/com/tallavio/getnowat/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.tallavio.getnowat
PROPS
# Trust store for the test JVM (-Djavax.net.ssl.trustStore): the shop server replacement's own
# certificate, so that the app's https calls reach it.
rm -f "$target/shop-truststore.p12"
keytool -importcert -noprompt -alias shop.example -file stubs/server/shop.example.crt \
    -keystore "$target/shop-truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
