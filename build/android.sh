#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ for aapt), then makes R and
# the resources apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
for aar in "$target"/aars/main/*.aar "$target"/aars/test/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case "$aar" in */test/*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  case "$aar" in */main/*) [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_args+=(-S "$dir/res") ;; esac
done
packages=android.arch.core:android.arch.lifecycle:android.arch.lifecycle.livedata:android.arch.lifecycle.livedata.core
packages+=:android.arch.lifecycle.viewmodel:android.support.asynclayoutinflater:android.support.compat
packages+=:android.support.coordinatorlayout:android.support.coreui:android.support.coreutils:android.support.cursoradapter
packages+=:android.support.customview:android.support.documentfile:android.support.drawerlayout:android.support.fragment
packages+=:android.support.graphics.drawable:android.support.interpolator:android.support.loader
packages+=:android.support.localbroadcastmanager:android.support.print:android.support.slidingpanelayout
packages+=:android.support.swiperefreshlayout:android.support.v7.appcompat:android.support.v7.viewpager:androidx.versionedparcelable
aapt package -f -m --auto-add-overlay -M "$base/AndroidManifest.xml" -S "$base/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/AndroidManifest.xml
android_custom_package=com.common.srlock
PROPS
