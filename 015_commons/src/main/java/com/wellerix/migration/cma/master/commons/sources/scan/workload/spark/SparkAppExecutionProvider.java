package com.wellerix.migration.cma.master.commons.sources.scan.workload.spark;

/**
 * Declares no methods; it serves only as a type.
 */
public interface SparkAppExecutionProvider {}
