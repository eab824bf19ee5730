#!/bin/bash
# Starts the app under Robolectric with the instrument's stand-ins (stubs/); Ctrl-C stops it.
cd "$(dirname "$0")"
source stubs/standins.sh
trap '[ -n "$SCPI_SERVER_PID" ] && kill "$SCPI_SERVER_PID"' EXIT
mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false "$@"
