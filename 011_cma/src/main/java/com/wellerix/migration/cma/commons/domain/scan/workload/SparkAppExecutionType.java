/*
 * Classifies a Spark run's command line by the launcher class or command it starts with.
 */
package com.wellerix.migration.cma.commons.domain.scan.workload;

public enum SparkAppExecutionType {
    SPARK_SUBMIT("org.apache.spark.deploy.SparkSubmit"),
    SPARK2_SUBMIT_CMD("spark-submit"),
    SPARK3_SUBMIT_CMD("spark3-submit"),
    APPLICATION_MASTER("org.apache.spark.deploy.yarn.ApplicationMaster"),
    UNKNOWN("")
    ;

    private final String classPath;

    SparkAppExecutionType(String classPath) {
        this.classPath = classPath;
    }

    public String getClassPath() {
        return classPath;
    }

    /**
     * Returns the first constant other than UNKNOWN, in declaration order, whose classPath is a
     * prefix of command; for example, "spark3-submit --master yarn x.py" gives SPARK3_SUBMIT_CMD.
     * A command with no match throws, and a null command fails on startsWith.
     */
    public static SparkAppExecutionType getSparkAppExecutionType(String command) {
        for (SparkAppExecutionType value : SparkAppExecutionType.values()) {
            // UNKNOWN's empty classPath is a prefix of every string, so without this skip it would
            // match all commands.
            if (value.equals(SparkAppExecutionType.UNKNOWN)) {
                continue;
            }

            if (command.startsWith(value.getClassPath())) {
                return value;
            }
        }

        throw new IllegalStateException("No spark app execution type found for " + command);
    }
}
