#!/bin/bash
# Starts the stand-in controller (Controller.java here; this machine has no motion controller):
# socat makes a pseudo-terminal pair, the program's end linked at LINK (default /dev/ttyUSB99,
# where the COM Manager finds it), and the stand-in answers on the other end until stopped.
# Run as root: bash stubs/controller/start.sh [LINK] [maven options, e.g. -o -DbuildDir=target-x]
LINK=${1:-/dev/ttyUSB99}
cd "$(dirname "$0")/../.." || exit 1
END=$(mktemp -u /tmp/controller-XXXXXX)
socat pty,raw,echo=0,link="$LINK" pty,raw,echo=0,link="$END" &
SOCAT=$!
trap 'kill $SOCAT $STANDIN 2>/dev/null' EXIT INT TERM
for i in $(seq 50); do [ -e "$END" ] && break; sleep 0.1; done
mvn -B -q "${@:2}" compile exec:java -Dexec.mainClass=controller.Controller -Dexec.args="$END" &
STANDIN=$!
wait $STANDIN
