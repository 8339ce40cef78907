#!/usr/bin/env bash
# The README's start command: starts the company and licence server stand-in (stubs/server) as a
# process on this machine, then the app from its launcher under Robolectric, its host, with the
# licence-server setting pointed at the stand-in. Prints what each screen shows; screenshots go to
# target/screenshots. The stand-in stops when the app does.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.norvaro.stubs.StubServer 0 > target/stubserver.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 100); do
    grep -q "up on" target/stubserver.log && break
    sleep 0.2
done
DATA_CENTER=$(sed -n 's/.*up on //p' target/stubserver.log)
echo "Company server stand-in: data center $DATA_CENTER, access code DEMO01, user admin / admin123"
mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dnorvaro.dataCenter="$DATA_CENTER"
