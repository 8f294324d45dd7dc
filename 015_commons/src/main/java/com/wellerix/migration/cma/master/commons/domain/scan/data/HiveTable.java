package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.rm.HiveRMPolicy;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A Hive table as scanned on a cluster, with its database, storage format, partitioning and the
 * SRE findings recorded for it.
 */
@Entity
@Table(name = "hive_table", indexes = {@Index(columnList = "tblName, tblType, id")})
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
public class HiveTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @ToString.Include
    private Long id;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "serverId", column = @Column(name = "serverId")),
            @AttributeOverride(name = "clusterId", column = @Column(name = "clusterId"))
    })
    @ToString.Include
    private ClusterPK clusterId;

    /**
     * Writes the link to the database; hiveDatabase below is its read-only view.
     */
    @ToString.Include
    private Long hiveDatabaseId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "hiveDatabaseId", referencedColumnName = "id", insertable = false, updatable = false)
    private HiveDatabase hiveDatabase;

    @ToString.Include
    private String tblName;
    @ToString.Include
    private String tblType;
    private String tblFormat;
    private String serdeLibrary;
    private String owner;
    private String ownerType;
    private Boolean transactional;
    private Long tblSize;
    private Boolean isPartitioned;
    private String pkeyName;
    private Long partitionCount;
    private String sreCodes;

    @Column(columnDefinition = "TEXT")
    private String locationUri;

    /**
     * The path part of locationUri, kept so tables can be looked up by the storage location they
     * live in.
     */
    @Column(columnDefinition = "TEXT")
    private String locationPath;

    @Column(columnDefinition = "TEXT")
    private String createStatement;

    @Enumerated(EnumType.STRING)
    private TableStatus tableStatus;

    @Enumerated(EnumType.STRING)
    private MappingStatus mappingStatus;

    @JsonIgnore
    @OneToMany(cascade = CascadeType.REMOVE)
    @JoinColumn(name = "hiveTableId", referencedColumnName = "id", insertable = false, updatable = false)
    Set<HiveTableLabels> labelVersions;

    /**
     * Read-only side: a table built from a scan carries its partitions here, and they are saved
     * on their own, with hiveTableId set, once the table has its id.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "hiveTable", fetch = FetchType.LAZY)
    @Builder.Default
    private List<HiveTablePartition> partitions = new ArrayList<>();

    /**
     * HiveRMPolicy.hiveTables owns this link, so update that side to persist it.
     */
    @ManyToMany(mappedBy = "hiveTables")
    @JsonIgnore
    private List<HiveRMPolicy> rmPolicies;

    @JsonIgnore
    @OneToMany(cascade = CascadeType.REMOVE)
    @JoinColumn(name = "hiveTableId", referencedColumnName = "id", insertable = false, updatable = false)
    private Set<HiveTableMap> mappedTables;

    /**
     * Keeps locationPath in step with locationUri: the URI without its scheme and authority.
     */
    @PrePersist
    @PreUpdate
    void computeLocationPath() {
        locationPath = PathUtils.extractPathFromUri(locationUri);
    }
}
