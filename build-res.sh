#!/bin/sh
# Run by the pom before compiling: unpacks the AARs copied to target/aar, puts their classes on
# the class path (androidx.test's on the test class path), and has aapt make R and the resource
# apk that Robolectric loads (target/resources.apk).
set -e
cd target/aar
for a in $(find . -name '*.aar'); do rm -rf ${a%.aar}; unzip -q $a -d ${a%.aar}; done
for j in $(find . -name classes.jar); do
    case $j in ./androidx/test/*) out=../test-classes ;; *) out=../classes ;; esac
    unzip -qo $j -d $out
done
rm -rf ../gen && mkdir ../gen
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M ../../src/main/AndroidManifest.xml -S ../../src/main/res $(find . -name res -type d -printf ' -S %p') \
    -J ../gen -F ../resources.apk \
    --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' $(find . -name AndroidManifest.xml) | paste -sd:)
javac -nowarn -d ../classes $(find ../gen -name R.java)
