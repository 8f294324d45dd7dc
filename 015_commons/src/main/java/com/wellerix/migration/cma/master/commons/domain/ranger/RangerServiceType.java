/*
 * Classifies a Ranger service-type string into a fixed set of constants, with OTHER as the
 * catch-all.
 */
package com.wellerix.migration.cma.master.commons.domain.ranger;

/**
 * Ranger service type classification
 */
public enum RangerServiceType {
    HDFS,
    HIVE,
    HBASE,
    YARN,
    KNOX,
    KAFKA,
    SOLR,
    ATLAS,
    OZONE,
    KUDU,
    NIFI,
    NIFI_REGISTRY,
    STORM,
    SQOOP,
    KYLIN,
    ELASTICSEARCH,
    PRESTO,
    OTHER;

    /**
     * Upper-cases the text and turns hyphens into underscores, so "nifi-registry" gives
     * NIFI_REGISTRY; null or unmatched text gives OTHER.
     */
    public static RangerServiceType fromString(String type) {
        if (type == null) return OTHER;
        try {
            return RangerServiceType.valueOf(type.toUpperCase().replace("-", "_"));
        } catch (IllegalArgumentException e) {
            return OTHER;
        }
    }
}
