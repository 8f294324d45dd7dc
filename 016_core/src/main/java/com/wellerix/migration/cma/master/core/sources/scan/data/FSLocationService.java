/*
 * Shared base for services over one location entity type. Subclasses supply loading, deleting and
 * the delete-or-update step, while this class applies the common rules on mapping status and
 * trailing slashes.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationStatus;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class for managing FS locations.
 *
 * @param <L> the type of the location entity that extends BaseLocation
 */
public abstract class FSLocationService<L extends BaseLocation> {
    public static final String SLASH = "/";

    protected abstract List<L> getAllByIdInternal(Collection<Long> locationIds);
    protected abstract void deleteAllById(Set<Long> locationIds);
    protected abstract void deleteOrStatusUpdateLocationsInternal(Set<Long> locationIds, String scanMode, String principal);


    abstract public FSLocationPath getLocationPathIdByPath(Long locationId);

    /**
     * Clears the mapping status on every MAPPED or AUTO_MAPPED location found, but deletes only
     * those whose location status is NEW. Example: with 1 MAPPED NEW, 2 AUTO_MAPPED not NEW and 3
     * unmapped, the statuses of 1 and 2 are cleared and only 1 is deleted.
     */
    public void deleteMappedLocationsByIds(Collection<Long> mappedLocationIds) {
        if (CollectionUtils.isEmpty(mappedLocationIds)) {
            return;
        }
        Set<MappingStatus> allowedStatuses = Set.of(MappingStatus.MAPPED, MappingStatus.AUTO_MAPPED);
        List<L> mappedLocations = getAllByIdInternal(mappedLocationIds).stream()
                .filter(fsLocation -> fsLocation.getMappingStatus() != null && allowedStatuses.contains(fsLocation.getMappingStatus()))
                .toList();

        mappedLocations.forEach(l -> l.setMappingStatus(null));

        Set<Long> idsToRemove = mappedLocations.stream()
                .filter(fsLocation -> fsLocation.getLocationStatus() == FSLocationStatus.NEW)
                .map(BaseLocation::getId)
                .collect(Collectors.toSet());

        // Called even when no id qualifies, so implementations must accept an empty set.
        deleteAllById(idsToRemove);
    }

    @Transactional
    public void deleteOrStatusUpdateLocations(Set<Long> idsToRemove, String scanMode, String principal) {
        deleteOrStatusUpdateLocationsInternal(idsToRemove, scanMode, principal);
    }

    /**
     * Strips at most one trailing slash: a// becomes a/, / becomes an empty string, and null stays
     * null.
     */
    protected String removeTrailingSlash(String path) {
        return Optional.ofNullable(path)
            .filter(p -> p.endsWith(SLASH))
            .map(p -> p.substring(0, p.length() - 1))
            .orElse(path);
    }

}
