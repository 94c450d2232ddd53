#!/usr/bin/env bash
# Stand-in server for the app's remote services: writes what the test JVM reads at its start,
# <dir>/hosts (each app host -> 127.0.0.1) and <dir>/keystore.p12 (server key, also the trust store).
# Usage, from the project directory: stubs/server/prepare.sh [dir]   (default target/stub-server)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=${1:-target/stub-server}
mkdir -p "$dir/classes"
javac --release 17 -nowarn -d "$dir/classes" "$here"/server/*.java
java -cp "$dir/classes" -Dstubserver.data="$here/data" server.StubServer --prepare "$dir"
