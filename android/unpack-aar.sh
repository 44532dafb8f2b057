#!/bin/sh
# Puts the classes of Android libraries (AARs) into a class folder, as an Android build puts them on
# its class path (Maven puts no AAR there), and each AAR's res/ into <res folder>/<aar>/res. The packages
# of the AARs' manifests go to <res folder>/packages, colon-separated as aapt's --extra-packages takes
# them (aapt makes an R in each, as an Android build does).
# Usage: unpack-aar.sh <class folder> <res folder> <aar>...
set -e
dest=$1; res=$2; shift 2
mkdir -p "$dest" "$res"
packages=
for aar in "$@"; do
	unzip -p "$aar" classes.jar > "$dest/.classes.jar"
	unzip -o -q "$dest/.classes.jar" -d "$dest"
	if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
		unzip -o -q "$aar" 'res/*' -d "$res/$(basename "$aar" .aar)"
	fi
	packages=$packages${packages:+:}$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p')
done
rm -f "$dest/.classes.jar"
echo "$packages" > "$res/packages"
