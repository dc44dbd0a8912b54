#!/bin/bash
# Android resources with Debian's aapt (v1), run by Maven at generate-sources (after the pom wrote
# target/classpath.txt and target/main-aars.txt). $1: a class path holding Jetifier.
# - unpacks each AAR once into target/aar/ (classes.jar into target/classes, or target/test-classes
#   for test-only AARs), rewriting its res from aapt2 syntax to aapt v1's;
# - links app res (first, so it wins) and AAR res into target/resources.ap_ with R in
#   target/generated-sources/r, plus an R per library package whose classes extend the app's;
# - writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target A=target/aar GEN=target/generated-sources/r
mkdir -p $A $T/classes $T/test-classes/com/android/tools $GEN
exec 9>$T/aapt.lock; flock 9

res=()
for aar in $(tr ':' '\n' < $T/classpath.txt | grep '\.aar$'); do
  d=$A/$(basename "$aar" .aar)
  if [ ! -e "$d/.done" ]; then
    out=$T/test-classes; grep -qF "$aar" $T/main-aars.txt && out=$T/classes
    rm -rf "$d"; mkdir -p "$d"
    case $aar in *refresh-layout-kernel*)  # compiled against android.support
      java -cp "${1:-}" build/Jetify.java "$aar" "$d.aar"; aar=$d.aar;; esac
    unzip -q -o "$aar" -d "$d"
    unzip -qq -o "$d/classes.jar" -d $out
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" \( -path '*/layout*/*.xml' -o -path '*/drawable*/*.xml' \) -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
done

if [ ! -e $T/resources.ap_ ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml pom.xml -newer $T/resources.ap_ | head -1)" ]; then
  rm -rf $T/r.tmp; mkdir -p $T/r.tmp
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/r.tmp -F $T/resources.ap_.tmp
  app=$T/r.tmp/com/example/tjhd/R.java
  sed -i 's/public static final class/public static class/' $app
  types=$(grep -o 'public static class [a-z]*' $app | cut -d' ' -f4)
  for d in $A/*/; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    f=$T/r.tmp/${pkg//.//}/R.java
    mkdir -p "$(dirname "$f")"
    { echo "package $pkg;"; echo "public final class R {"
      for t in $(cut -d' ' -f2 "$d/R.txt" | sort -u); do
        grep -qx "$t" <<< "$types" && echo "  public static class $t extends com.example.tjhd.R.$t {}"
      done; echo "}"; } > "$f"
  done
  # replace only the R files that changed, so that javac does not recompile everything
  (cd $T/r.tmp && find . -name R.java) | while read -r f; do
    cmp -s $T/r.tmp/$f $GEN/$f || { mkdir -p "$(dirname $GEN/$f)"; cp $T/r.tmp/$f $GEN/$f; }
  done
  mv $T/resources.ap_.tmp $T/resources.ap_
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.tjhd
PROPS
