#!/usr/bin/env bash
# Runs a command with the stubs/ server (server.py: the app's backend, search socket, YouTube Data API
# and more-apps page) up on this machine, then stops the server: bash stubs/run.sh mvn -B test
cd "$(dirname "$0")/.." || exit 2
python3 stubs/server.py & server=$!
trap 'kill $server 2>/dev/null; wait $server' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/8000) 2>/dev/null && break; sleep 0.2; done
"$@"
