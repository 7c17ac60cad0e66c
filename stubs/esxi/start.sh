#!/bin/sh
# Builds and starts the ESXi host stand-in (main.go): start.sh HOST:PORT USER PASSWORD
# Its certificate for 127.0.0.1 is made once and put in truststore.jks, the program's trust store.
cd "$(dirname "$0")" && GO111MODULE=off GOPATH=/usr/share/gocode go build -o esxi . &&
if [ ! -f truststore.jks ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=127.0.0.1 \
		-addext subjectAltName=IP:127.0.0.1 -keyout key.pem -out cert.pem &&
	keytool -importcert -noprompt -alias esxi -file cert.pem -keystore truststore.jks -storetype JKS -storepass vmware
fi && exec ./esxi "$@"
