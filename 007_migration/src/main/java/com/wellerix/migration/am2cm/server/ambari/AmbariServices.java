/*
 * Constants for fifteen service identifiers, written in upper case with underscores.
 */
package com.wellerix.migration.am2cm.server.ambari;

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
  MAPREDUCE2;
}
