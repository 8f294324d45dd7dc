/*
 * JPA entity for one HDFS path from a scan of a source cluster, holding its replication, access
 * and modification times, block, size and quota figures, and owner and permission strings. Rows
 * form a tree: the parentId column stores the link and the parent field only reads it. Labels and
 * HdfsRMPolicy links are owned on their side through mappedBy and are hidden from JSON. No equals
 * or hashCode is declared here, so two loaded copies of the same row are compared as separate
 * objects.
 */
package com.wellerix.migration.cma.commons.domain.scan.data;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.rm.HdfsRMPolicy;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Entity
@ToString
@Table(
        indexes = {
            @Index(columnList = "path"),
        })
public class HdfsLocation {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // The embedded cluster key's columns are written into this entity's own row.
    @Embedded private SourceClusterPK sourceClusterId;

    @Column(columnDefinition = "TEXT")
    private String path;

    private Long replication;
    private LocalDateTime modificationTime;
    private LocalDateTime accessTime;
    private Long preferredBlockSize;
    private Long blocksCount;
    private Long fileSize;
    private Long nsquota;
    private Long dsquota;
    private String permission;
    private String userName;
    private String groupName;

    // The parent link is set or changed here, because the parent field's join column is neither
    // insertable nor updatable.
    private Long parentId;

    // Label owns this link through its hdfsLocations field, and eager fetch loads it with each
    // location.
    @JsonIgnore
    @ManyToMany(mappedBy = "hdfsLocations", fetch = FetchType.EAGER)
    Set<Label> labels;

    // HdfsRMPolicy owns this link through its locations field, and it loads lazily by default.
    @JsonIgnore
    @ManyToMany(mappedBy = "locations")
    private List<HdfsRMPolicy> rmPolicies;

    // Read-only view of the parent row; the link itself is written through parentId
    @ManyToOne
    @JoinColumn(name = "parentId", referencedColumnName = "id", insertable = false, updatable = false)
    private HdfsLocation parent;
}
