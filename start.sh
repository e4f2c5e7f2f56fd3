#!/usr/bin/env bash
# The README's start command: builds, starts the stand-in server as its own process, launches the app in
# Robolectric (AppStart) and prints what the screen shows; the picture goes to target/screen.png.
# Usage: ./start.sh [-Dxab.login=teacher1] [-Dxab.tab=N] [-Dxab.click=text1,text2] [-Dxab.png=file]
set -euo pipefail
cd "$(dirname "$0")"
port=${XAB_PORT:-8082}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -Dxab.server="http://127.0.0.1:$port" -cp "target/classes:$(cat target/cp.txt)" server.StubServer "$port" &
server=$!
trap 'kill $server' EXIT
mvn -B surefire:test -Dtest=AppStart -Dxab.server="http://127.0.0.1:$port" "$@" 2>&1 | grep -E '^(SCREEN|  |stand-in|\[ERROR\])' || true
