#!/usr/bin/env bash
# Build step (run by the pom): puts the unpacked AARs' classes in the output folder and makes R and
# the resource table with Debian's aapt. Arguments: AAR folder, R source folder, classes folder, .ap_ file.
set -euo pipefail
aars=$1 gen=$2 classes=$3 apk=$4
res=() packages=()
for d in "$aars"/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes" -x 'META-INF/*'; done
  # aapt v1 rejects <id name=...> in values: write it the older way.
  for v in "$d"res/values*/*.xml; do [ -f "$v" ] && sed -i 's/<id name=/<item type="id" name=/g' "$v"; done
  [ -d "$d"res ] && res+=(-S "$d"res)
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$gen" -F "$apk" --extra-packages "$extra"
