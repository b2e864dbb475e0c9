#!/usr/bin/env bash
# Puts the androidx AARs of android-deps.txt on the class path and makes R with Debian's aapt.
# Maven runs it (pom.xml, generate-sources) from the project's root.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if [ ! -f $T/deps/.done ]; then
  rm -rf $T/deps $T/aar && mkdir -p $T/deps $T/aar $T/classes $T/test-classes
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>deps</artifactId><version>1</version><dependencies>'
    grep -v '^#' build/android-deps.txt | while read -r a b; do
      scope=compile; [ -n "$b" ] && { scope=$a; a=$b; }
      IFS=: read -r g n v t <<< "$a"
      echo "<dependency><groupId>$g</groupId><artifactId>$n</artifactId><version>$v</version><type>$t</type><scope>$scope</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'; } > $T/deps/pom.xml
  mvn -q -B -f $T/deps/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies \
    -Dmdep.useSubDirectoryPerScope=true -DoutputDirectory=.
  for scope in compile test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for f in $T/deps/$scope/*; do
      name=$(basename "${f%.*}"); x=$T/aar/$name; jars=$f
      if [[ $f == *.aar ]]; then
        unzip -q -o "$f" -d "$x"
        jars=$(ls "$x"/classes.jar "$x"/libs/*.jar 2>/dev/null || true)
      fi
      for j in $jars; do
        rm -rf $T/unpack && unzip -q -o "$j" -d $T/unpack
        # Two AARs ship core_release.kotlin_module: one name each, or Kotlin loses top-level functions.
        for m in $T/unpack/META-INF/*.kotlin_module; do [ -f "$m" ] && mv "$m" "$T/unpack/META-INF/$name-$(basename "$m")"; done
        cp -r $T/unpack/. $out/
      done
    done
  done
  # aapt 1 reads neither the short <id name=""/> nor android:lStar (newer than framework-res).
  find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  touch $T/deps/.done
fi
res=() packages=()
for x in $T/aar/*; do
  [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res+=(-S "$x/res")
  [ -s "$x/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done
rm -rf $T/gen && mkdir -p $T/gen
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK -J $T/gen --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.sy277.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
