#!/usr/bin/env bash
# Starts the app: the backend stand-in (stubs/server), then the app under Robolectric from
# LaunchActivity (StartApp). Screens go to target/screens, the backend's requests to target/server.log.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
python3 stubs/server/server.py "$@" > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
