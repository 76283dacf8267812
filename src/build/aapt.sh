#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Input: the AARs that
# maven-dependency-plugin copied to target/aar-files (app) and target/aar-test-files (test only).
#  1. unpacks every AAR to target/aar/<name>/ and puts its classes.jar (+ libs/*.jar) into
#     target/classes (test-only AARs: target/test-classes), so javac and surefire see them;
#  2. patches the AARs' res/ so aapt 1 + the API 29 framework-res.apk can read it;
#  3. runs aapt -> target/resources.ap_ (resource apk) + R.java for the app, and writes an R.java
#     for every library package that has an R.txt, all into target/generated-sources/r
set -euo pipefail

target=${1:?usage: aapt.sh <project.build.directory> [AndroidManifest.xml] [res dir]}
manifest=${2:-src/main/AndroidManifest.xml}
appres=${3:-src/main/res}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() { # <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$(realpath "$1")"); fi
}

# aapt2-era library resources -> something aapt 1 (Android 10) accepts
fix_res() { # <res dir>
  local res=$1 sedf
  # resources qualified for API 30+ reference framework attrs/colors (android:lStar,
  # @android:color/system_*) that the API 29 framework-res.apk lacks: drop them.
  find "$res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
    -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
  # <macro> (aapt2 only): inline @macro/NAME references, then delete the definitions
  # (macro values are plain references like ?attr/x, no sed metacharacters)
  if grep -rqs '<macro ' "$res" --include='*.xml'; then
    sedf=$(mktemp)
    grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$res" --include='*.xml' |
      sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1([<"])|\2\\1|g#' > "$sedf"
    grep -rlE '@macro/|<macro ' "$res" --include='*.xml' | xargs -r sed -E -i -f "$sedf" \
      -e 's#<macro name="[^"]+">[^<]*</macro>##g'
    rm -f "$sedf"
  fi
  find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -E -i \
    -e 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g'
  # aapt 1 wants ids declared before use: forward references @id/x -> @+id/x
  find "$res" -name '*.xml' ! -path '*/values*/*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
}

rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes" "$target/test-classes"

S=() libs=()
for aar in "$target"/aar-files/*.aar; do
  [ -e "$aar" ] || continue
  d="$target/aar/$(basename "$aar" .aar)"
  unzip_to "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip_to "$j" "$target/classes"; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then fix_res "$d/res"; S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then libs+=("$d"); fi  # its code reads <its package>.R
done
for aar in "$target"/aar-test-files/*.aar; do
  [ -e "$aar" ] || continue
  d="$target/aar/test/$(basename "$aar" .aar)"
  unzip_to "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip_to "$j" "$target/test-classes"; fi; done
done

A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
gen="$target/generated-sources/r"
echo "aapt package -M $manifest -S $appres + $(( ${#S[@]} / 2 )) AAR res dirs -> $target/resources.ap_"
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" -S "$appres" "${S[@]}" "${A[@]}" \
  --extra-packages com.qualevik.dmds:com.microblink.library \
  -J "$gen" --output-text-symbols "$target" -F "$target/resources.ap_"

# R class of each library package: the library's own symbols (its R.txt) with the app's final
# ids (AGP does the same; aapt --extra-packages would copy the whole app R into every package).
for d in "${libs[@]}"; do
  pkg=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[k] = v; next }
    ($2 " " $3) in id { f[$2] = f[$2] "    public static final " $1 " " $3 " = " id[$2 " " $3] ";\n" }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in f) printf "  public static final class %s {\n%s  }\n", t, f[t]
      print "}"
    }' "$target/R.txt" "$d/R.txt" > "$gen/${pkg//.//}/R.java"
done
