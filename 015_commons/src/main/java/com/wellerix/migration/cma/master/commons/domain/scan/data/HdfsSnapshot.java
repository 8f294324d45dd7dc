package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A snapshot of a snapshottable HdfsLocation, stored in fs_snapshot with storageProtocolType HDFS.
 */
@Entity
@DiscriminatorValue("HDFS")
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@SuperBuilder
public class HdfsSnapshot extends BaseSnapshot {

  /**
   * Writes the link to the snapshottable HdfsLocation; the mapping below is read-only.
   */
  private Long snapshottableFsLocationId;

  @JsonIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "snapshottableFsLocationId", referencedColumnName = "id", insertable = false, updatable = false)
  private HdfsLocation snapshottableHdfsLocation;

  @JsonIgnore
  @Transient
  @Override
  public SnapshottableId getSnapshottableId() {
    return new SnapshottableId(StorageProtocolType.HDFS, snapshottableFsLocationId);
  }
}
