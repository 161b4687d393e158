#!/usr/bin/env bash
# Starts the program here: the Parse Server stand-in, then the app under Robolectric from its
# launcher (Splash with App) until the login form shows; saves that screen to target/login.png.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/parse-server/start.sh
mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
echo "saved target/login.png"
