#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml): stages the sources both compilers read
# into target/src-main: src/main/java less the files named in build/excluded-sources.txt (all of them
# with FULL=true, i.e. mvn -Dfull), plus stubs/sdk when it exists.
set -euo pipefail
BASEDIR=$1; TARGET=$2; FULL=${3:-false}
OUT=$TARGET/src-main
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASEDIR/src/main/java/." "$OUT/"
if [ "$FULL" != "true" ]; then
  n=0
  while read -r f _; do
    case "$f" in ''|'#'*) continue ;; esac
    rm -f "$OUT/$f"; n=$((n + 1))
  done < "$BASEDIR/build/excluded-sources.txt"
  echo "sources.sh: $n files left out (build/excluded-sources.txt); mvn -Dfull compiles them all"
fi
if [ -d "$BASEDIR/stubs/sdk" ]; then cp -r "$BASEDIR/stubs/sdk/." "$OUT/"; fi
