/*
 * JPA entity for one Hive table record tied to a source cluster, holding name and tblName, type,
 * partition details, sreCodes and locations, plus the labels and HiveRMPolicy rows linked to it.
 */
package com.wellerix.migration.cma.commons.domain.scan.data;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.rm.HiveRMPolicy;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Table;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The composite index leads with name, so queries filtering on name, or on name plus tblName and
 * tblType, can use it.
 */
@Entity
@Table(indexes = {
        @Index(columnList = "name, tblName, tblType, id")
})
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString(onlyExplicitlyIncluded=true)
public class HiveTable {

    // The database identity column assigns the id, so it stays null until the entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @ToString.Include
    private Long id;

    @Embedded
    @ToString.Include
    private SourceClusterPK sourceClusterId;
    
    @ToString.Include
    private String name;
    
    @ToString.Include
    private String tblName;

    @ToString.Include
    private Boolean isPartitioned;

    @ToString.Include
    private String pkeyName;

    @ToString.Include
    private Long partitionCount;

    @ToString.Include
    private String tblType;

    @ToString.Include
    private String sreCodes;

    // TEXT keeps long URIs from hitting the default string column length.
    @ToString.Include
    @Column(columnDefinition = "TEXT")    
    private String dbLocationUri;
    
    @ToString.Include
    @Column(columnDefinition = "TEXT")    
    private String location;
    
    // Inverse side owned by Label.hiveTables, so links must be changed there to persist. It is
    // excluded from JSON and from toString.
    @ManyToMany(mappedBy = "hiveTables")
    @JsonIgnore
    Set<Label> labels;

    // Owned by HiveRMPolicy.hiveTables and kept out of JSON and toString like labels.
    @ManyToMany(mappedBy = "hiveTables")
    @JsonIgnore
    private List<HiveRMPolicy> rmPolicies;
}
