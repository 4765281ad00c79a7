#!/usr/bin/env bash
# Starts the program under Robolectric, its host here: the manifest's launcher activity opens,
# a picture of its screen goes to target/screenshots/start.png and the texts it shows are printed.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null 2>&1 || ! command -v unzip >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt unzip >/dev/null
fi
exec mvn -B -ntp -q test -Dtest=StartTest "$@"
