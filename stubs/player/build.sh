#!/bin/sh
# Builds the "player" JNI stand-in into target/native (run by pom.xml from the project root).
set -e
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o target/native/libplayer.so stubs/player/player.c
