/*
 * Fixed set of service-name constants, such as HDFS, YARN and KERBEROS, written as upper-case
 * identifiers.
 */
package com.wellerix.migration.cma.plugins.am2cm.sources;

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
