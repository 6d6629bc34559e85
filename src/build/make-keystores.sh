#!/usr/bin/env bash
# Makes the local replacement server's key store (one certificate naming every host of HOSTS_FILE as a DNS
# subject alternative name) and the trust store that the test JVM is given (-Djavax.net.ssl.trustStore).
# Run by maven-antrun-plugin in generate-test-resources; inputs as environment variables (see pom.xml).
set -euo pipefail
: "${HOSTS_FILE:?}" "${OUT_DIR:?}" "${STORE_PASS:?}"
mkdir -p "$OUT_DIR"
rm -f "$OUT_DIR/server.p12" "$OUT_DIR/truststore.p12" "$OUT_DIR/server.cer"
san=$(awk '!/^#/ && NF >= 2 { print "dns:" $2 }' "$HOSTS_FILE" | sort -u | paste -s -d, -)
keytool -genkeypair -alias localserver -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
  -ext "san=dns:localhost,$san" -keystore "$OUT_DIR/server.p12" -storetype PKCS12 -storepass "$STORE_PASS" >/dev/null
keytool -exportcert -alias localserver -keystore "$OUT_DIR/server.p12" -storepass "$STORE_PASS" -file "$OUT_DIR/server.cer" >/dev/null
keytool -importcert -noprompt -alias localserver -file "$OUT_DIR/server.cer" -keystore "$OUT_DIR/truststore.p12" \
  -storetype PKCS12 -storepass "$STORE_PASS" >/dev/null
echo "make-keystores: $OUT_DIR/server.p12 and truststore.p12"
