package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.label.Label;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Assigns a label version to a Hive database. The key is label, label version and Hive database, so a
 * Hive database holds at most one row per label version.
 */
@Entity
@IdClass(HiveDatabaseLabelsPK.class)
@Table(name = "hive_database_labels")
@Builder
@NoArgsConstructor
@Getter
@Setter
@AllArgsConstructor
public class HiveDatabaseLabels {
    @Id
    private Long labelId;
    @Id
    private Integer labelVersionNo;
    @Id
    private Long hiveDatabaseId;

    /**
     * Read-only, lazily loaded view of labelId. Set labelId to change the label.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "labelId", referencedColumnName = "id", insertable = false, updatable = false)
    private Label label;
}
