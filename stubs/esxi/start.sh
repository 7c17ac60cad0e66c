#!/bin/sh
# Builds and starts the ESXi host stand-in (main.go): start.sh HOST:PORT USER PASSWORD
cd "$(dirname "$0")" && GO111MODULE=off GOPATH=/usr/share/gocode go build -o esxi . && exec ./esxi "$@"
