#!/usr/bin/env bash
# Makes throwaway keys and certificates for local runs against the pay-platform stand-in (not for real use):
# the merchant private key (v3 signing), the merchant PKCS12 certificate (refunds; its password is the mch id)
# and the platform key and certificate (v3 encryption). Written to stubs/keys/, which git ignores.
# Usage: bash stubs/make-keys.sh [mch-id]   (mch-id defaults to wx.mch-id in aska-common.yml)
set -eu
cd "$(dirname "$0")"
MCH_ID=${1:-1900000109}
mkdir -p keys && cd keys
[ -f apiclient_cert.p12 ] && [ -f platform_cert.pem ] && exit 0
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$MCH_ID" \
  -keyout apiclient_key.pem -out apiclient_cert.pem 2>/dev/null
openssl pkcs12 -export -in apiclient_cert.pem -inkey apiclient_key.pem -passout "pass:$MCH_ID" -out apiclient_cert.p12
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=platform" \
  -keyout platform_key.pem -out platform_cert.pem 2>/dev/null
echo "keys written to $(pwd)"
