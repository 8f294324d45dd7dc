/*
 * Ambari service identifiers; AmbariClient derives its service-name string constants from these
 * constant names.
 */
package com.wellerix.migration.cma.commons.clients.ambari;

public enum AmbariServices {
    HDFS,
    HBASE,
    KERBEROS,
    RANGER,
    RANGER_KMS,
    OOZIE,
    HIVE,
    AMBARI_INFRA_SOLR,
    AMBARI_INFRA,
    KNOX,
    ZOOKEEPER,
    ATLAS,
    KAFKA,
    YARN,
    MAPREDUCE2
}
