#!/bin/sh
# Puts the classes of Android libraries (AARs) into a class folder, as an Android build puts them on
# its class path (Maven puts no AAR there). Usage: unpack-aar.sh <class folder> <aar>...
set -e
dest=$1; shift
mkdir -p "$dest"
for aar in "$@"; do
	unzip -p "$aar" classes.jar > "$dest/.classes.jar"
	unzip -o -q "$dest/.classes.jar" -d "$dest"
done
rm -f "$dest/.classes.jar"
