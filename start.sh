#!/usr/bin/env bash
# Starts the app as its users would here: the backend stand-in (stubs/server) on localhost with the
# catalog in stubs/server/seed.json, then the app's launcher activity under Robolectric from the
# manifest (StartApp, in src/test): a first launch (start-up work against the stand-in, the editor),
# a second launch (the donation dialog), then each link given (default: a creators link and a packs
# link for the seeded data) as a deep link. What each screen shows is written to
# app/target/start/report.txt (view trees) and app/target/start/*.png, and the report is printed.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8089}"
LINKS="${*:-https://sticky.example/creators/sticky-creator https://sticky.example/packs/cats}"

mvn -B -q install -DskipTests
mvn -B -q -pl stubs/server dependency:build-classpath -Dmdep.outputFile="$PWD/stubs/server/target/classpath.txt"
CP="stubs/server/target/classes:$(cat stubs/server/target/classpath.txt)"
java -cp "$CP" com.dravevex.sticky.stub.server.BackendServer "$PORT" stubs/server/seed.json &
SERVER=$!
trap 'kill $SERVER' EXIT
URL="http://127.0.0.1:$PORT/"
mvn -B -q -pl app surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsticky.api.url="$URL" -Dsticky.search.url="${URL}v2/" -Dsticky.storage.url="$URL" -Dsticky.links="$LINKS" \
  || { cat app/target/start/report.txt 2>/dev/null; exit 1; }
cat app/target/start/report.txt
