#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack the support AARs' classes onto the
# class paths and the apklibs' sources into target/apklib-src, and run Debian's aapt once to make R
# (app, com.cymetro.common and the libraries) and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar-x" "$T/apklib-src" "$T/classes" "$T/test-classes"
res_args=()
packages=com.cymetro.common
for aar in "$T"/aars/*.aar "$T"/aars/*.apklib; do
  name=$(basename "${aar%.*}")
  dir=$T/aar-x/$name
  case $name in
    androidx.*) dest=$T/test-classes ;;
    *) dest=$T/classes ;;
  esac
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'; fi
    if [ -d "$dir/src" ]; then cp -r "$dir/src/." "$T/apklib-src"; fi
  fi
  case $name in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
done
# Pull-to-refresh's WebView classes use FloatMath, which SDK 35 lacks; nothing calls them.
find "$T/apklib-src" -name 'PullToRefreshWebView*.java' -delete
asset_args=()
if [ -d src/main/assets ]; then asset_args=(-A src/main/assets); fi
rm -rf "$GEN.new"; mkdir -p "$GEN.new"
aapt package -f -m --auto-add-overlay -J "$GEN.new" -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" "${asset_args[@]}" -I "$FRAMEWORK" --extra-packages "$packages" \
  -F "$T/mondeerscale.ap_"
rm -rf "$GEN"; mv "$GEN.new" "$GEN"
