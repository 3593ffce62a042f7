#!/usr/bin/env bash
# Starts the stand-ins of stubs/server (web API + S3, 127.0.0.1 only) in the foreground with plain JDK 17 and
# prints the -D settings that point the app at them. Usage: stubs/start-stubs.sh [DATA_DIR [API_PORT [S3_PORT]]]
set -euo pipefail
src=$(cd "$(dirname "$0")/server/com/management/bestspace/stubs" && pwd)
out=${TMPDIR:-/tmp}/bestspace-stubs-classes
javac -d "$out" "$src/S3Server.java" "$src/ApiServer.java" "$src/StubServers.java"
exec java -cp "$out" com.management.bestspace.stubs.StubServers "$@"
