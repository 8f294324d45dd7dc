/*
 * Names the four kinds of target cluster service config entries.
 */
package com.wellerix.migration.cma.commons.targets.service.config;

public enum TargetClusterServiceConfigType {

	HIVE2_PRINCIPAL,
	OOZIE_USER,
	SPARK_USER,
	LIVY_ALLOW_CUSTOM_CLASSPATH;

}
