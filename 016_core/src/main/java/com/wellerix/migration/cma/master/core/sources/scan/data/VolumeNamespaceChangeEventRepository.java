package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespaceChangeEvent;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Change events keyed by volume namespace id. findByVolumeNamespaceId fails if several rows share
 * one namespace.
 */
public interface VolumeNamespaceChangeEventRepository extends JpaRepository<VolumeNamespaceChangeEvent, Long> {

    /**
     * Find the change event for a specific volume namespace.
     */
    Optional<VolumeNamespaceChangeEvent> findByVolumeNamespaceId(Long volumeNamespaceId);

    /**
     * Find change events for a set of volume namespaces.
     */
    List<VolumeNamespaceChangeEvent> findByVolumeNamespaceIdIn(Collection<Long> volumeNamespaceIds);
}
