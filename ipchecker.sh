#!/usr/bin/env bash
exec java -cp "$(dirname "$0")/view/target/classes" com.garvonia.util.IpChecker "$@"
