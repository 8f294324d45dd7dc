/*
 * Carries extra request properties plus one flag per kind of item a transition may migrate: HDFS,
 * Hive and HBase data, and Hive, Oozie and Spark workloads.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import jakarta.persistence.Transient;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
public class TransitionAdditionalParam {

    private Map<String, Object> additionalRequestProperties;
    private boolean hdfsDataToMigrate;
    private boolean hiveDataToMigrate;
    private boolean hbaseDataToMigrate;
    private boolean hiveWorkloadToMigrate;
    private boolean oozieWorkloadToMigrate;
    private boolean sparkWorkloadToMigrate;

    @Transient
    public boolean hasAnyItemToMigrate() {
        return hdfsDataToMigrate
            || hiveDataToMigrate
            || hbaseDataToMigrate
            || hiveWorkloadToMigrate
            || oozieWorkloadToMigrate
            || sparkWorkloadToMigrate;
    }
}
