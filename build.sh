#!/usr/bin/env bash
# Puts React Native's bridge classes (a compile-time dependency, shipped only inside the npm
# package's AAR) into the local Maven repository when they are not there yet, then runs Maven with
# the given arguments, `test` when none are given.
set -euo pipefail
cd "$(dirname "$0")"

RN=0.63.4
JAR="$HOME/.m2/repository/com/facebook/react/react-native/$RN/react-native-$RN.jar"
if [ ! -f "$JAR" ]; then
    tmp=$(mktemp -d)
    aar="package/android/com/facebook/react/react-native/$RN/react-native-$RN.aar"
    (cd "$tmp" && npm pack --silent "react-native@$RN" >/dev/null \
        && tar xzf "react-native-$RN.tgz" "$aar" && unzip -q "$aar" classes.jar)
    mvn -B -q install:install-file -Dfile="$tmp/classes.jar" -DgroupId=com.facebook.react \
        -DartifactId=react-native -Dversion="$RN" -Dpackaging=jar -DgeneratePom=true
    rm -rf "$tmp"
fi

if [ $# -eq 0 ]; then
    set -- test
fi
exec mvn -B "$@"
