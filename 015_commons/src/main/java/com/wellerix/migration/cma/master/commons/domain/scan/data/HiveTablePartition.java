package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * One partition of a scanned Hive table: its spec (e.g. "year=2024/month=01") and location. The
 * key is the table and the spec; set hiveTableId before saving a partition on its own.
 */
@Entity
@IdClass(HiveTablePartitionPK.class)
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HiveTablePartition {
    @Id
    private Long hiveTableId;

    @Id
    @Column(length = 2048)
    private String partitionSpec;

    @Column(columnDefinition = "TEXT")
    private String locationUri;

    @JsonIgnore
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "hiveTableId", referencedColumnName = "id", insertable = false, updatable = false)
    private HiveTable hiveTable;
}
