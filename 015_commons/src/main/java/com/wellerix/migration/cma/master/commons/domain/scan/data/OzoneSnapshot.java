/*
 * Ties an Ozone snapshot to the bucket namespace it was taken of, and reports that link as a
 * SnapshottableId.
 */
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
 * A snapshot of a snapshottable BucketNamespace, stored in fs_snapshot with storageProtocolType O3FS.
 */
@Entity
@DiscriminatorValue("O3FS")
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@SuperBuilder
public class OzoneSnapshot extends BaseSnapshot {

  /**
   * Writes the link to the snapshottable BucketNamespace; the mapping below is read-only.
   */
  private Long snapshottableBucketNamespaceId;

  /**
   * Left out of JSON, so serializing a snapshot does not touch the lazy namespace.
   */
  @JsonIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "snapshottableBucketNamespaceId", referencedColumnName = "id", insertable = false, updatable = false)
  private BucketNamespace snapshottableBucketNamespace;

  @JsonIgnore
  @Transient
  @Override
  public SnapshottableId getSnapshottableId() {
    // Built from the id field rather than the lazy mapping, so no load is needed; the id part is
    // null until snapshottableBucketNamespaceId is set.
    return new SnapshottableId(StorageProtocolType.O3FS, snapshottableBucketNamespaceId);
  }
}
