#!/bin/bash
# Run by exec-maven-plugin in phase initialize (after maven-dependency-plugin wrote target/aar-*.txt).
# 1. unpack every AAR; put classes.jar (+ libs/*.jar) contents into target/classes (compile AARs)
#    or target/test-classes (test-only AARs) so kotlinc/javac/surefire see them;
# 2. make aapt v1 (API 29 framework) able to link newer libraries: an "android" attr stub built from
#    android-all's android.R$attr, and <macro> inlining;
# 3. pin the committed com.telrevel.kad.R ids via a generated public.xml, link app + library resources,
#    keep aapt's library R classes, check and drop aapt's app R;
# 4. write com/android/tools/test_config.properties for Robolectric (binary resources).
set -euo pipefail
B=${1:-.}; cd "$B"
T=target; FW=/usr/share/android-framework-res/framework-res.apk; PKG=com.telrevel.kad
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
tr ':' '\n' < $T/aar-compile.txt | grep . > $T/aar-compile.lst || true
tr ':' '\n' < $T/aar-test.txt | grep . | grep -vxF -f $T/aar-compile.lst > $T/aar-testonly.lst || true
rm -rf $T/aar $T/aapt-gen $T/app-res && mkdir -p $T/aar $T/classes $T/test-classes $T/aapt-gen $T/app-res

unpack() { # aar-path classes-dest
  local d=$T/aar/$(basename "$1" .aar); mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
  # keep Kotlin module files: kotlinc finds top-level functions/extensions (setupWithNavController, ...) through them
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
  echo "$d"
}
LIBS=(); while read -r a; do LIBS+=("$(unpack "$a" $T/classes)"); done < $T/aar-compile.lst
while read -r a; do unpack "$a" $T/test-classes >/dev/null; done < $T/aar-testonly.lst

# framework stub: public framework resources that API 35 has and framework-res.apk (API 29) lacks
# (attrs like android:lStar, colors like system_neutral1_600, ...), at their real API 35 ids
AA=$(cat $T/android-all.txt)
aapt dump resources $FW 2>/dev/null | grep -oE 'android:[a-z]+/[A-Za-z0-9_.]+' | sort -u > $T/fw29-res.txt
mkdir -p $T/attr-stub/res/values
{ echo '<resources>'
  for ty in attr color dimen style drawable string integer bool; do
    javap -cp "$AA" -constants "android.R\$$ty" 2>/dev/null | grep -oE 'int [A-Za-z0-9_]+ = [0-9]+' | awk '{print $2, $4}' |
    while read -r n id; do rn=$n; [ $ty = style ] && rn=${n//_/.}
      grep -qxF "android:$ty/$rn" $T/fw29-res.txt && continue
      case $ty in attr) echo "<attr name=\"$rn\"/>";; color) echo "<color name=\"$rn\">#ff000000</color>";;
        dimen) echo "<dimen name=\"$rn\">0dp</dimen>";; style) echo "<style name=\"$rn\"/>";;
        drawable) echo "<drawable name=\"$rn\">#00000000</drawable>";; string) echo "<string name=\"$rn\">x</string>";;
        integer) echo "<integer name=\"$rn\">0</integer>";; bool) echo "<bool name=\"$rn\">false</bool>";; esac
      printf '<public type="%s" name="%s" id="0x%08x"/>\n' $ty "$rn" "$id"
    done
  done; echo '</resources>'; } > $T/attr-stub/res/values/stub.xml
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/attr-stub/AndroidManifest.xml
aapt package -f -x -M $T/attr-stub/AndroidManifest.xml -S $T/attr-stub/res -F $T/attr-stub.apk

# <macro> (aapt2-only): inline @macro/x references, drop the declarations
RESDIRS=(); PKGS=()
for d in "${LIBS[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RESDIRS+=("$d/res") || continue
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "${RESDIRS[@]}" 2>/dev/null | sed -E 's|<macro name="([^"]+)">([^<]*)</macro>|\1\t\2|' > $T/macros.tsv || true
if [ -s $T/macros.tsv ]; then
  grep -rlE '<macro |@macro/' "${RESDIRS[@]}" | MACROS=$T/macros.tsv xargs perl -i -pe '
    BEGIN { open M, "<", $ENV{MACROS}; while (<M>) { chomp; my ($k,$v)=split /\t/,$_,2; $m{$k}=$v } close M;
            for (1..5) { for my $k (keys %m) { $m{$k} =~ s/\@macro\/(\w+)/exists $m{$1} ? $m{$1} : $&/ge } } }
    s/\s*<macro name="[^"]+">[^<]*<\/macro>//g; s/\@macro\/(\w+)/exists $m{$1} ? $m{$1} : $&/ge;'
fi

# aapt2-only syntax in values: <id name=".."/> -> <item type="id" ../>; duplicate <attr> inside one
# <declare-styleable> (constraintlayout 2.2) -> keep the first
find "${RESDIRS[@]}" -path '*/values*/*.xml' -print0 | xargs -0 perl -0777 -i -pe '
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
  s/<dimen name="([^"]+)">\s*([-0-9.]+%p?)\s*<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
  s{(<declare-styleable\b.*?</declare-styleable>)}{ my $b=$1; my %seen;
     $b =~ s/(\s*<attr name="([^"]+)"\s*\/>)/$seen{$2}++ ? "" : $1/ge; $b }gse;'

# forward @id/ references across overlays fail in aapt v1: make them @+id/
find "${RESDIRS[@]}" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 grep -lZ '"@id/' | xargs -0 -r sed -i 's|"@id/|"@+id/|g'

# app resources + public.xml generated from the committed R.java, for the resources that res/ defines
cp -r src/main/res/. $T/app-res/
# aapt v1 has no res/navigation type: nav graphs become xml resources (@navigation/x -> @xml/x); no code reads
# R.navigation, so the graph keeps aapt's own xml id and stays out of the pinning
if [ -d $T/app-res/navigation ]; then
  mkdir -p $T/app-res/xml && mv $T/app-res/navigation/* $T/app-res/xml/ && rmdir $T/app-res/navigation
  grep -rl '@navigation/' $T/app-res | xargs -r sed -i 's|@navigation/|@xml/|g'
fi
# defined resources as "type.field": files by folder, values by tag (R field names use _ for . and -)
{ find src/main/res -mindepth 2 -type f ! -path '*/values*' ! -path '*/navigation/*' | sed -E 's|.*/res/([a-z]+)[^/]*/([^.]+).*|\1.\2|'
  cat src/main/res/values*/*.xml 2>/dev/null | perl -ne 'while (/<([\w-]+)(?: type="(\w+)")? name="([^"]+)"/g) { my $t=$2||$1; $t="array" if $t=~/-array$/;
    (my $n=$3)=~s/[.-]/_/g; print "$t.$n\n" }'
} | sort -u > $T/r-defined.txt
perl -ne 'if (/static final class (\w+)/) { $t=$1 } elsif ($t ne "styleable" && /public static (?:final )?int (\w+)\s*=\s*(\d+|0x[0-9a-fA-F]+)/) { print "$t $1 $2\n" }' \
  src/main/java/${PKG//.//}/R.java > $T/r-fields.txt
perl -e 'open D,"<",shift; my %d=map {chomp; $_=>1} <D>; while (<>) { my ($t,$n,$v)=split; $v=hex($v) if $v=~/^0x/i;
    next unless $t eq "id" || $d{"$t.$n"}; $n=~s/_/./g if $t eq "style"; print "<item type=\"id\" name=\"$n\"/>\n" if $t eq "id";
    printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n",$t,$n,$v }' $T/r-defined.txt $T/r-fields.txt \
  | { echo '<resources>'; cat; echo '</resources>'; } > $T/app-res/values/public.xml

rm -f $T/resources.ap_
S=(); for r in "${RESDIRS[@]}"; do S+=(-S "$r"); done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I $FW -I $T/attr-stub.apk \
  -S $T/app-res "${S[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/aapt-gen -F $T/resources.ap_ --output-text-symbols $T 2>&1 | grep -vE '^(warning|ResourceType W)|Warning: ' || true
[ -f $T/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }

# compare aapt's app R with the committed one, then drop aapt's
GEN=$T/aapt-gen/${PKG//.//}/R.java
perl -e 'open D,"<",shift; my %d=map {chomp; $_=>1} <D>; while (<>) { my ($t,$n,$v)=split; $v=hex($v) if $v=~/^0x/i;
    print "$t.$n $v\n" if $t eq "id" || $d{"$t.$n"} }' $T/r-defined.txt $T/r-fields.txt | sort > $T/r-committed.txt
perl -ne 'if (/static final class (\w+)/){$t=$1} elsif ($t ne "styleable" && /public static (?:final )?int (\w+)\s*=\s*(\S+?);/){ my ($n,$v)=($1,$2); $v=hex($v) if $v=~/^0x/i; print "$t.$n $v\n" }' $GEN | sort > $T/r-aapt.txt
if ! comm -23 $T/r-committed.txt $T/r-aapt.txt | grep . ; then :; else echo "committed R ids differ from aapt's (above)" >&2; exit 1; fi
rm -f $GEN

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
P
echo "aapt-link: ${#LIBS[@]} AARs, ${#RESDIRS[@]} res dirs, $(wc -l < $T/macros.tsv) macros inlined"
