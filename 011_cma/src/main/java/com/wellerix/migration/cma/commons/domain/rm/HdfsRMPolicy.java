/*
 * Maps the rows of the RMPolicy hierarchy whose discriminator is "hdfs". The root location is
 * stored as hdfsLocationId and read through a read-only one-to-one link. The covered locations sit
 * in the HDFS_RM_POLICY_LOCATIONS join table. equals and hashCode include the parent's fields but
 * skip both relations.
 */
package com.wellerix.migration.cma.commons.domain.rm;

import com.wellerix.migration.cma.commons.domain.scan.data.HdfsLocation;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToOne;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * A replication policy that copies an HDFS location (and the locations under it) to cloud storage.
 */
@Entity
@DiscriminatorValue("hdfs")
@ToString
@SuperBuilder
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class HdfsRMPolicy extends RMPolicy {

    /**
     * TEXT so a long path fits.
     */
    @Column(columnDefinition = "TEXT")
    private String sourceHdfsPath;

    /**
     * The writable column behind rootLocation; set this id to change the root location.
     */
    private Long hdfsLocationId;

    private String mapreduceServiceName;

    /**
     * Not sent in JSON and left out of equals, hashCode and toString, so these never follow the
     * link; insertable and updatable false make it read-only.
     */
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @OneToOne
    @JoinColumn(name = "hdfsLocationId", referencedColumnName = "id", insertable = false, updatable = false)
    private HdfsLocation rootLocation;

    /**
     * The locations the policy covers; this side owns the join rows.
     */
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    @ManyToMany
    @JoinTable(
            name = "HDFS_RM_POLICY_LOCATIONS",
            joinColumns = @JoinColumn(name = "rm_policy_id"),
            inverseJoinColumns = @JoinColumn(name = "hdfs_location_id"))
    private Set<HdfsLocation> locations;
}
