#!/usr/bin/env bash
# Scans the clusters of a cluster manager into conf/cluster-topology.yml.
# Options: cluster-scanner.sh --help
AM2CM_TOOL_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
# The tool reads its conf folder below AM2CM_HOME_DIR (default: this folder).
export AM2CM_HOME_DIR="${AM2CM_HOME_DIR:-$AM2CM_TOOL_DIR}"
exec java ${JAVA_OPTS} -cp "$AM2CM_TOOL_DIR/lib/*" com.wellerix.migration.CMClusterScanner "$@"
