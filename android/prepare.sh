#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aar (their classes into
# target/classes, Robolectric's own into target/test-libs), makes R with Debian's aapt and the
# resource package that Robolectric reads, and the key of the stub server (stubs/).
set -eu
cd "$(dirname "$0")/.."
T=target
res=()
pkgs=()
mkdir -p $T/classes $T/test-libs $T/generated-sources/r $T/stubs

for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    if [[ $aar == $T/aar/test/* ]]; then
        [ -f "$T/aar/main/$name.aar" ] && continue
        dest=$T/test-libs
    else
        dest=$T/classes
    fi
    dir=$T/aar-unpacked/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    [ "$dest" = $T/classes ] || continue
    if [ -d "$dir/res" ]; then
        # aapt 1 takes ids in values files only as items
        grep -rlZ '<id name=' "$dir/res" | xargs -0 -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
        res+=(-S "$dir/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_

[ -f $T/stubs/keystore.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=store.example -ext SAN=dns:store.example,dns:bookshop.example,dns:shopline.example \
    -keystore $T/stubs/keystore.p12 -storetype PKCS12 -storepass stubstub -keypass stubstub
