/*
 * Wraps the location change event repository in transactional calls that turn null or empty inputs
 * into no-ops or empty results before touching the database. Writes go through saveAndFlush or
 * saveAllAndFlush, so their SQL runs inside the call, and reads use read-only transactions. The
 * bean is created only when cma.instance.type is not 'agent'.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationChangeEvent;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * CRUD-style service for {@link OzoneLocationChangeEvent}.
 */
@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@Slf4j
@RequiredArgsConstructor
public class OzoneLocationChangeEventService {

    private final OzoneLocationChangeEventRepository changeEventRepository;

    /**
     * Flushing here makes insert errors such as constraint violations surface from this call
     * instead of at commit. Callers should keep the returned instance, since it is the one the
     * persistence context manages. A null event returns null without a query.
     */
    @Transactional
    public OzoneLocationChangeEvent create(OzoneLocationChangeEvent changeEvent) {
        return changeEvent == null ? null : changeEventRepository.saveAndFlush(changeEvent);
    }

    @Transactional
    public void saveAll(List<OzoneLocationChangeEvent> changeEvents) {
        if (changeEvents != null && !changeEvents.isEmpty()) {
            changeEventRepository.saveAllAndFlush(changeEvents);
        }
    }

    @Transactional(readOnly = true)
    public long countPendingByLocationIds(Collection<Long> locationIds) {
        // A null or empty collection returns 0 without querying, so the IN clause is never built
        // with no values. For ids [7, 9] where only location 7 has an open event, the result is 1.
        if (CollectionUtils.isEmpty(locationIds)) {
            return 0L;
        }
        return changeEventRepository.countByLocationIdInAndCompletedAtIsNull(locationIds);
    }

    @Transactional(readOnly = true)
    public Optional<OzoneLocationChangeEvent> findByLocationId(Long locationId) {
        return changeEventRepository.findByLocationId(locationId);
    }

    @Transactional(readOnly = true)
    public List<OzoneLocationChangeEvent> findByLocationIdIn(Collection<Long> locationIds) {
        if (locationIds == null || locationIds.isEmpty()) {
            return List.of();
        }
        return changeEventRepository.findByLocationIdIn(locationIds);
    }

    @Transactional
    public OzoneLocationChangeEvent update(OzoneLocationChangeEvent changeEvent) {
        return changeEvent == null ? null : changeEventRepository.saveAndFlush(changeEvent);
    }

    @Transactional
    public void delete(OzoneLocationChangeEvent changeEvent) {
        if (changeEvent != null) {
            changeEventRepository.delete(changeEvent);
        }
    }

    @Transactional
    public void deleteAll(List<OzoneLocationChangeEvent> changeEvents) {
        if (changeEvents != null && !changeEvents.isEmpty()) {
            changeEventRepository.deleteAll(changeEvents);
        }
    }
}
