package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;

import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.OneToOne;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Maps a location from one filesystem to another.
 */
@Getter
@Setter
@MappedSuperclass
@ToString
@NoArgsConstructor
@SuperBuilder
public abstract class FSLocationMap {

    // the direction in which the mapping is defined
    // e.g. ozone -> hdfs
    @Enumerated(EnumType.STRING)
    private MappingDirection mappingDirection;

    // e.g. hdfs location ID
    private Long mappedLocationId;

    private Long mappedParentId;

    /**
     * Read-only view of the mappedLocationId column; only the Long field writes it. Setting this
     * association changes nothing on save, and it is left out of toString so logging does not
     * trigger a lazy load.
     */
    @ToString.Exclude
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "mappedLocationId", insertable = false, updatable = false)
    private BaseLocation mappedLocation;
}
