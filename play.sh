#!/usr/bin/env bash
# Starts the game in MicroEmulator's window, with the score server stand-in (stubs/ScoreServer)
# on a free loopback port; the game's requests reach it through the JVM's proxy settings.
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
java -cp target/classes ScoreServer "$port" &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --appclassloader system --resizableDevice 176 208 SoccerChallenge_N60
