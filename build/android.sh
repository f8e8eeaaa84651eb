#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs, makes R.java with
# aapt for the app and every library package, tells Robolectric where the resources are, and makes
# the stand-in server's host list and TLS certificate from the hosts that the code names.
set -euo pipefail
FRAMEWORK_RES=$1
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/standin

packages=()
res_args=()
unpack() { # $1 aar, $2 folder that gets its classes
  local name dir
  # The group's last part too: lifecycle and core both have a runtime-1.1.1.aar.
  name=$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
}
main=$(tr ':' '\n' < $T/aar-main.txt | grep -v '^$' || true)
for aar in $main; do unpack "$aar" $T/classes; done
for aar in $(tr ':' '\n' < $T/aar-test.txt | grep -v '^$' || true); do
  grep -qxF "$aar" <<< "$main" || { name=test-$(basename "$aar" .aar); [ -d $T/aar/$name ] || { mkdir -p $T/aar/$name; unzip -qo "$aar" -d $T/aar/$name; [ -f $T/aar/$name/classes.jar ] && unzip -qo $T/aar/$name/classes.jar -d $T/test-classes; }; }
done

# The points module's own R comes from the app's resources too.
extra=$(printf '%s\n' "${packages[@]}" com.meltalia.integral.mymodule.app2 | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets "${res_args[@]}" --extra-packages "$extra" -I "$FRAMEWORK_RES" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS

# Every host that the code names resolves to this machine: one hosts file for each test JVM
# (surefire's fork number N, 1 to the pom's forkCount), each with its own server address.
hosts=$(grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java | sed -E 's|https?://||' | sort -u)
for n in 1 2; do
  echo "127.0.1.$n localhost $(echo $hosts | tr '\n' ' ')" > $T/standin/hosts-$n
done
if [ ! -f $T/standin/standin.p12 ] || [ src/main/java -nt $T/standin/standin.p12 ]; then
  rm -f $T/standin/standin.p12
  san=$(printf 'dns:%s,' localhost $hosts); san=${san%,}
  keytool -genkeypair -keystore $T/standin/standin.p12 -storetype PKCS12 -storepass standin -keypass standin \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$san" >/dev/null 2>&1
fi
