/*
 * Holds extra options for a transition: free-form request properties, labels kept out of JSON, and
 * flags for which data and workloads to migrate, plus snapshot and storage-template state;
 * hasAnyItemToMigrate folds the migration flags into one answer.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.label.Label;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Transient;

import java.util.Collection;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true)
public class TransitionAdditionalParam {

    private Map<String, Object> additionalRequestProperties;

    /**
     * Jackson skips labels both when writing and when reading JSON.
     */
    @JsonIgnore
    private Collection<? extends Label> labels;

    private boolean hdfsDataToMigrate;

    private boolean hiveDataToMigrate;

    private boolean hbaseDataToMigrate;

    private boolean hiveWorkloadToMigrate;

    private boolean oozieWorkloadToMigrate;

    private boolean sparkWorkloadToMigrate;

    private boolean replicationUsesSnapshot;

    private boolean pendingStorageTemplateOnSource;

    private boolean pendingStorageTemplateOnTarget;

    private boolean cdeDataToMigrate;

    @Transient
    public boolean hasAnyItemToMigrate() {
        // Only the seven data and workload flags count, so an instance with just
        // replicationUsesSnapshot or a pending storage template flag set returns false.
        return hdfsDataToMigrate || hiveDataToMigrate || hbaseDataToMigrate || hiveWorkloadToMigrate ||
                oozieWorkloadToMigrate || sparkWorkloadToMigrate || cdeDataToMigrate;
    }

}
