#!/usr/bin/env bash
# Runs am2cm-upgrade: reads an HDP cluster from Ambari, upgrades its configs through the stack's
# upgrade pack and writes blueprint.json and hdp_configs_summary.json under <data-dir>/<ambari-host>/.
# The jar and conf/ sit beside this script (AM2CM_UPGRADE_HOME_DIR, AM2CM_UPGRADE_JAR point elsewhere).
# Example: hdp-config-upgrade.sh --ambari-server ambari.example.com --port 8080 --cluster-name cl1 --refresh-data
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export AM2CM_UPGRADE_HOME_DIR="${AM2CM_UPGRADE_HOME_DIR:-$DIR}"
JAR="${AM2CM_UPGRADE_JAR:-$DIR/am2cm-upgrade.jar}"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
exec "$JAVA" $AM2CM_UPGRADE_JAVA_OPTS -jar "$JAR" "$@"
