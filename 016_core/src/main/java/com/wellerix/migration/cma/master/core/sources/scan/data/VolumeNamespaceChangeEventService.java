/*
 * Transactional wrapper around the volume namespace change event repository, keyed by volume
 * namespace id, with the same guards as the location service. A null single event returns null or
 * does nothing, and a null or empty list skips the repository. Writes flush immediately, and
 * lookups run in read-only transactions. The bean is created only when cma.instance.type is not
 * 'agent'.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespaceChangeEvent;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * CRUD-style service for {@link VolumeNamespaceChangeEvent}.
 */
@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@Slf4j
@RequiredArgsConstructor
public class VolumeNamespaceChangeEventService {

    private final VolumeNamespaceChangeEventRepository changeEventRepository;

    @Transactional
    public VolumeNamespaceChangeEvent create(VolumeNamespaceChangeEvent changeEvent) {
        return changeEvent == null ? null : changeEventRepository.saveAndFlush(changeEvent);
    }

    @Transactional
    public void saveAll(List<VolumeNamespaceChangeEvent> changeEvents) {
        if (changeEvents != null && !changeEvents.isEmpty()) {
            changeEventRepository.saveAllAndFlush(changeEvents);
        }
    }

    @Transactional(readOnly = true)
    public Optional<VolumeNamespaceChangeEvent> findByVolumeNamespaceId(Long volumeNamespaceId) {
        return changeEventRepository.findByVolumeNamespaceId(volumeNamespaceId);
    }

    @Transactional(readOnly = true)
    public List<VolumeNamespaceChangeEvent> findByVolumeNamespaceIdIn(Collection<Long> volumeNamespaceIds) {
        // Null or empty input returns an immutable empty list without a query.
        if (volumeNamespaceIds == null || volumeNamespaceIds.isEmpty()) {
            return List.of();
        }
        return changeEventRepository.findByVolumeNamespaceIdIn(volumeNamespaceIds);
    }

    @Transactional
    public VolumeNamespaceChangeEvent update(VolumeNamespaceChangeEvent changeEvent) {
        return changeEvent == null ? null : changeEventRepository.saveAndFlush(changeEvent);
    }

    @Transactional
    public void delete(VolumeNamespaceChangeEvent changeEvent) {
        if (changeEvent != null) {
            changeEventRepository.delete(changeEvent);
        }
    }

    @Transactional
    public void deleteAll(List<VolumeNamespaceChangeEvent> changeEvents) {
        if (changeEvents != null && !changeEvents.isEmpty()) {
            // Deletes are not flushed, so the rows are removed when the transaction flushes or
            // commits.
            changeEventRepository.deleteAll(changeEvents);
        }
    }
}
