#!/usr/bin/env bash
# The start: builds, then runs the console (stubs/host/.../DartConsole), which starts the stand-ins
# on 127.0.0.1 and the app under Robolectric, and plays the Dart side from standard input.
# With a class name and arguments it runs that stand-in alone, e.g.
#   bash stubs/start.sh app.garlano.standin.LlrpReader stubs/tags.txt 5084
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
main=${1:-app.garlano.standin.DartConsole}
shift || true
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" "$main" "$@"
