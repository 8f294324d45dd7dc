#!/usr/bin/env bash
# Runs am2cm-solr-client (dump a SolrCloud collection to tar.gz blocks of JSON lines, or upload
# such a dump). The jar sits beside this script; AM2CM_SOLR_CLIENT_JAR points elsewhere.
# Example: am2cm-solr-client.sh -a dump -z zk1:2181/infra-solr -c ranger_audits -o /tmp/dump
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
JAR="${AM2CM_SOLR_CLIENT_JAR:-$DIR/am2cm-solr-client.jar}"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
exec "$JAVA" $AM2CM_SOLR_CLIENT_JAVA_OPTS -jar "$JAR" "$@"
