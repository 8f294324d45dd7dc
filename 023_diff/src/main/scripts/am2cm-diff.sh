#!/usr/bin/env bash
# Runs am2cm-diff (ConfigDiff): merges hdp_configs_summary.json and cdp_configs_summary.json into
# config_summaries_diff.json and .csv. The jar sits beside this script; AM2CM_DIFF_JAR points elsewhere.
# Example: am2cm-diff.sh --hdp-config-summary /PATH/hdp_configs_summary.json --cdp-config-summary /PATH/cdp_configs_summary.json --output-dir /PATH/out
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
JAR="${AM2CM_DIFF_JAR:-$DIR/am2cm-diff.jar}"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
exec "$JAVA" $AM2CM_DIFF_JAVA_OPTS -jar "$JAR" "$@"
