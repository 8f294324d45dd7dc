/*
 * Maps a file-system snapshot to the fs_snapshot table, where subclasses for each storage protocol
 * share the one table. Each row holds a name, creator and creation time, optional replication
 * source and target location ids, and the RMPolicy and SnapshotChangeEvent rows that point back at
 * it. Subclasses supply the snapshottable id, and change events can be looked up by id from the
 * loaded list.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import org.springframework.data.annotation.Transient;

/**
 * All subclasses share this table, and the string value in storageProtocolType tells which
 * subclass a row is loaded as.
 */
@Entity
@Table(name = "fs_snapshot")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "storageProtocolType", discriminatorType = DiscriminatorType.STRING)

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@SuperBuilder
public class BaseSnapshot {
  @Transient
  public static final String INTERNAL_SNAPSHOT_MARKER = "CMA";

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(nullable = false)
  private String name;

  /**
   * This column is the only writable link to the source location; the replicationFromLocation
   * mapping below is read-only, so setting that object alone never changes the stored id. Only the
   * snapshots made for a replication pair carry the two ids; scanned snapshots have none.
   */
  private Long replicationFromLocationId;

  private Long replicationToLocationId;

  private String createdBy;

  private LocalDateTime createdTime;

  @JsonIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "replicationFromLocationId", referencedColumnName = "id", insertable = false, updatable = false)
  private BaseLocation replicationFromLocation;

  /**
   * Read-only like the source mapping, so the target is changed through replicationToLocationId.
   */
  @JsonIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "replicationToLocationId", referencedColumnName = "id", insertable = false, updatable = false)
  private BaseLocation replicationToLocation;

  /**
   * Saving or deleting the snapshot cascades to these policies, and removing a policy from this
   * set deletes that policy.
   */
  @JsonIgnore
  @OneToMany(mappedBy = "targetBaseSnapshot", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
  private Set<RMPolicy> rmPoliciesTargetBase;

  @JsonIgnore
  @OneToMany(mappedBy = "targetCurrentSnapshot", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
  private Set<RMPolicy> rmPoliciesTargetCurrent;

  /**
   * Only removal cascades here: a new event is not saved through the snapshot, but deleting the
   * snapshot, or dropping an event from the list, deletes it.
   */
  @JsonIgnore
  @OneToMany(mappedBy = "baseSnapshot", cascade = CascadeType.REMOVE, orphanRemoval = true, fetch = FetchType.LAZY)
  private List<SnapshotChangeEvent> snapshotChangeEvents;

  @Transient
  public SnapshotChangeEvent getSnapshotChangeEvent(Long id) {
    // Scans the lazily loaded list one event at a time. A null id or an id not in the list ends in
    // the IllegalArgumentException.
    return snapshotChangeEvents.stream()
            .filter(snapshotChangeEvent -> snapshotChangeEvent.getId().equals(id))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("SnapshotChangeEvent with id " + id + " not found"));
  }

  // ignoring in json, so wont show up in API responses
  @JsonIgnore
  @Transient
  public SnapshottableId getSnapshottableId() {
    // Calling this on a plain BaseSnapshot always throws, so each subclass must override it.
    throw new UnsupportedOperationException("Subclasses must implement getSnapshottableId()");
  }
}
