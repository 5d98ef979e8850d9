#!/bin/sh
# Stand-in for a phone (not served here): builds the app and starts it under Robolectric from its
# launcher screen; commands come from standard input, typed or piped ("help" lists them).
#   stubs/device/start.sh                       interactive
#   printf 'show\npng /tmp/menu.png\n' | stubs/device/start.sh
# Build output and Robolectric's warnings go to stderr, the device's answers to stdout.
# MVN overrides the Maven command (e.g. MVN="mvn -o" offline); DEVICE_NO_BUILD=1 skips the build;
# DEVICE_JVM_ARGS adds JVM options.
set -e
cd "$(dirname "$0")/../.."

if [ -z "$DEVICE_NO_BUILD" ]; then
    ${MVN:-mvn} -q test-compile dependency:build-classpath \
        -Dmdep.outputFile=target/device-classpath.txt -Dmdep.includeScope=test >&2
fi

# JVM settings of the device; the game's host names point at the stand-in server (stubs/server),
# which the device starts, and its certificate is trusted
JVM_ARGS="-Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8
 -Djdk.net.hosts.file=stubs/server/hosts-device -Djavax.net.ssl.trustStore=target/stub-server/truststore.p12
 -Djavax.net.ssl.trustStorePassword=changeit --add-opens java.base/java.io=ALL-UNNAMED"

# Robolectric's native graphics (real pixels in png) ships for x86-64 Linux only
if [ "$(uname -m)" = x86_64 ]; then JVM_ARGS="$JVM_ARGS -Drobolectric.graphicsMode=NATIVE"; fi

exec java $JVM_ARGS $DEVICE_JVM_ARGS \
    -cp "target/test-classes:target/classes:$(cat target/device-classpath.txt)" \
    com.melteno.wordjigsaw.device.Device
