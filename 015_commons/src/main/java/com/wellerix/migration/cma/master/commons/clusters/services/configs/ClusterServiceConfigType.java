package com.wellerix.migration.cma.master.commons.clusters.services.configs;

/**
 * List of known service configs
 *
 */
public enum ClusterServiceConfigType {

    /** Used by HIVE, to store the service-level principal */
    HIVE2_PRINCIPAL,

    /** Used by OOZIE, to store the Oozie user */
    OOZIE_USER,

    /** Used by SPARK, to store the Spark user */
    SPARK_USER,

    /** Used by LIVY */
    LIVY_ALLOW_CUSTOM_CLASSPATH,

    /** Used by SPARK2 to store its max age value */
    SPARK2_MAX_AGE,

    /** Used by SPARK3 to store its max age value */
    SPARK3_MAX_AGE;

}
