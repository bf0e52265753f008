#!/bin/sh
# (Re)makes the store server's key and self-signed certificate (keystore.p12) and the trust store
# the apps' JVM uses (truststore.jks), for *.appstore.example, *.portal.example and every host of
# the hosts file beside this script. Both stores have the password changeit.
set -e
cd "$(dirname "$0")"
san="dns:*.appstore.example,dns:*.portal.example,ip:127.0.0.1"
for host in $(grep -v '^#' hosts | sed 's/^127\.0\.0\.1//'); do
    san="$san,dns:$host"
done
rm -f keystore.p12 truststore.jks store.cer
keytool -genkeypair -alias store -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=appstore.example, O=Store server stand-in" -ext "SAN=$san" \
    -keystore keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias store -keystore keystore.p12 -storetype PKCS12 -storepass changeit -file store.cer
keytool -importcert -noprompt -alias store -file store.cer -keystore truststore.jks -storetype JKS -storepass changeit
rm -f store.cer
