/*
 * Base class for Ozone sub-resources that need a managed cluster id and a paged, sorted query. The
 * id is set through setManagedClusterId, which rejects null, and subclasses read it through a
 * getter that throws IllegalStateException until it is set, so the setter must run first.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import java.util.Objects;
import java.util.Optional;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

public abstract class OzoneSubResource {
    private ManagedClusterPK managedClusterId;

    public void setManagedClusterId(ManagedClusterPK managedClusterId) {
        this.managedClusterId = Objects.requireNonNull(managedClusterId, "managedClusterId must be set");
    }

    protected ManagedClusterPK getManagedClusterId() {
        if (managedClusterId == null) {
            throw new IllegalStateException("managedClusterId has not been initialized");
        }
        return managedClusterId;
    }

    /**
     * Empty options fall back to page 0, size 50 and ascending order on the FILE_NAME column.
     * Example: all empty gives PageRequest.of(0, 50, Sort.by(ASC, that column)).
     */
    protected PageRequest getPageRequestWithSort(Optional<Integer> pageNumber,
                                                 Optional<Integer> pageSize,
                                                 Optional<OzoneLocationSortOption> sortBy,
                                                 Optional<Sort.Direction> sortDirection) {
        String sortProperty = sortBy.isPresent() ? sortBy.get().getColumnName()
                : OzoneLocationSortOption.FILE_NAME.getColumnName();

        return PageRequest.of(
                pageNumber.orElse(0),
                pageSize.orElse(50),
                Sort.by(
                        sortDirection.orElse(Sort.Direction.ASC),
                        sortProperty
                )
        );
    }
}
