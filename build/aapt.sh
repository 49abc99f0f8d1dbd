#!/bin/bash
# Compiles the app's res with every AAR's res (the app's first, so it wins) against Debian's
# framework-res, writes R for the app and each library package, BuildConfig, and the test config
# through which Robolectric finds the manifest and the resources.
set -e
app=$(cd "$1" && pwd); root=$(dirname "$app"); t=$app/target; gen=$t/generated-sources/r
res=(-S "$root/src/main/res"); pk=()
for d in "$root"/aars/target/unpacked/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); pk+=("$(cat "$d/package")"); fi
done
mkdir -p "$gen/iq/alkafeel/alkafelpay" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J "$gen" \
  --extra-packages "$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd:)" -F "$t/resources.ap_" 2>&1 | grep -v 'warning' || true
[ -f "$t/resources.ap_" ] && [ "$t/resources.ap_" -nt "$root/src/main/AndroidManifest.xml" ]
cat > "$gen/iq/alkafeel/alkafelpay/BuildConfig.java" <<EOT
package iq.alkafeel.alkafelpay;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
EOT
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=iq.alkafeel.alkafelpay
EOT
