#!/usr/bin/env bash
# Installs what the build needs, starts the Parse Server stand-in and runs the build and tests.
set -euo pipefail
cd "$(dirname "$0")"
pkgs="aapt android-framework-res fonts-dejavu-core postgresql"
if ! dpkg -s $pkgs >/dev/null 2>&1; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q $pkgs
fi
bash stubs/parse-server/start.sh
mvn -B test "$@"
