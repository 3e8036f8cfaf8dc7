#!/usr/bin/env bash
# Builds the resources package with Debian's aapt (aapt1): unpacks every AAR listed by
# dependency:build-classpath, puts its classes on the class path, pins the app's resource ids to
# src/main/java/com/brilavo/R.java, and writes the libraries' R classes.
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes
res=() extra=()
for aar in $(tr ':' ' ' < $T/aars.txt); do
    d=$T/aar/$(basename "$aar" .aar) && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ]; then
        # aapt1 reads neither <id name=".."/> nor format= on android: attributes in declare-styleable
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
        res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && extra+=("$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in $(tr ':' ' ' < $T/aars-test.txt); do
    case ":$(cat $T/aars.txt):" in *":$aar:"*) continue;; esac
    d=$T/aar/$(basename "$aar" .aar) && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes
done
python3 build/pin.py
# declare every id before the layouts are read (material's layouts refer to ids defined further down)
mkdir -p $T/ids/values
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > $T/ids/values/ids.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $T/platform -S src/main/res -S $T/ids "${res[@]}" \
    -A src/main/assets -F $T/resources.ap_ -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${extra[*]}")"
rm -f $T/generated-sources/r/com/brilavo/R.java
