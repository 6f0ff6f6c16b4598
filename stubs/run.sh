#!/bin/bash
# Starts the runner (nds.runner.Runner) of the module's jobs with the host stand-ins:
# class path of the Maven build, the settings file (NDS_CONFIG, default: the module's
# nds.properties) and stubs/hosts for the gateway addresses built into the code.
# Usage: stubs/run.sh command|process|action|copyAndSend|notice|mms|register|sql ...
#        stubs/run.sh main <class> [args]   runs a class's main (the gateway check tools)
set -e
cd "$(dirname "$0")/.."
if [ ! -d target/classes ] || [ ! -f target/classpath.txt ]; then
  mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
fi
CP="target/classes:$(cat target/classpath.txt)"
OPTS=(-Djdk.net.hosts.file=stubs/hosts -Djava.util.logging.config.file=stubs/logging.properties)
[ -n "$NDS_CONFIG" ] && OPTS+=("-Dnds.config=$NDS_CONFIG")
if [ "$1" = "main" ]; then
  shift
  exec java "${OPTS[@]}" -cp "$CP" "$@"
fi
exec java "${OPTS[@]}" -cp "$CP" nds.runner.Runner "$@"
