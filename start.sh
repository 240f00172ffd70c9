#!/usr/bin/env bash
# Starts the program: the stand-in payment server with its starting data, then the named screen
# under Robolectric, printing what the screen shows. Usage: ./start.sh SCREEN [name=value ...] [@setting=value ...]
set -e
cd "$(dirname "$0")"
[ -d node_modules/cordova-android ] || npm ci --no-audit --no-fund >/dev/null
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Dserver.data="${SERVER_DATA:-stubs/standin/server-data.json}" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.vallanor.impay.StartScreen "$@"
