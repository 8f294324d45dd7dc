/*
 * Records which entity a Hive table is mapped to, and in which direction, for one version of a
 * plan.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Maps a Hive table to its counterpart (mappedEntityId) in one version of a plan.
 */
@Entity
@IdClass(HiveTableMapPK.class)
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HiveTableMap {
    /**
     * The three ids form the key, so a table has at most one mapping per plan version;
     * HiveTable.mappedTables reads these rows by hiveTableId.
     */
    @Id
    private Long hiveTableId;
    @Id
    private Long planId;
    @Id
    private Integer planVersionNo;

    /**
     * Stored by constant name, so renaming a MappingDirection constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private MappingDirection mappingDirection;

    private Long mappedEntityId;
}
