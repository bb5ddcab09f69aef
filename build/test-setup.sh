#!/usr/bin/env bash
# Test-side setup: the classes of the AARs that Robolectric brings (androidx.test:monitor) go to
# target/test-classes, and a self-signed certificate for the instance stand-in (stubs/server) is made once,
# with the trust store that the app's JVM uses to reach it (surefire's argLine).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/test-classes
for aar in target/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    case "$(basename "$aar")" in com.android.support.*|com.jakewharton.*|com.google.android.gms.*|android.arch.*) continue;; esac
    tmp=$(mktemp -d)
    unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null && unzip -q -o "$tmp/classes.jar" -d target/test-classes 
    rm -rf "$tmp"
done
tls=target/stub-tls
if [ ! -f "$tls/trust.p12" ]; then
    mkdir -p "$tls"
    keytool -genkeypair -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -alias instance \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=instance.example" \
        -ext "SAN=dns:instance.example,dns:demo-instance.example,dns:chat-server.example" 2>/dev/null
    keytool -exportcert -keystore "$tls/server.p12" -storepass changeit -alias instance -file "$tls/instance.crt" 2>/dev/null
    keytool -importcert -noprompt -keystore "$tls/trust.p12" -storetype PKCS12 -storepass changeit \
        -alias instance -file "$tls/instance.crt" 2>/dev/null
fi
