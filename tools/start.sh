#!/usr/bin/env bash
# The start: builds if needed, then runs the app under Robolectric (src/test/java/.../AppLauncher),
# which starts the stand-in server (stubs/server), launches the app from its launcher activity,
# writes target/start/screen.png and prints the texts on screen.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
