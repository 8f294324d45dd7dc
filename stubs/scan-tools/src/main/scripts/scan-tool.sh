#!/bin/sh
# Stand-in for the outside scan tools (stubs/scan-tools). The build copies this script under each tool's name into
# target/cma-tools (discovery-tool/cdh_discovery_bundle_builder, hbase-scanner/hbase-scanner.py, oozie-exporter/oozie_exporter,
# spark-exporter/spark_exporter, hive-sre/hive-sre, hive3-parser-tool/hive3-parser.sh); it runs the tool of its name in the
# stand-in program, the Hive SQL parser jar beside it, with the arguments it is given.
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -jar "$(dirname "$0")/../hive3-parser-tool/hive3-parser-tool-standin.jar" "$(basename "$0")" "$@"
