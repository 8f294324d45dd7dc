/*
 * Persists snapshot change events in transactions, and exists only when cma.instance.type is not
 * 'agent'. Unlike the location and namespace services, it uses save and saveAll without flushing,
 * so inserts may reach the database only at commit.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import com.wellerix.migration.cma.master.commons.domain.scan.data.SnapshotChangeEvent;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * CRUD-style service for {@link SnapshotChangeEvent}.
 */
@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@Slf4j
@RequiredArgsConstructor
public class SnapshotChangeEventService {

    private final SnapshotChangeEventRepository changeEventRepository;

    /**
     * A null event is passed straight to the repository rather than returning null.
     */
    @Transactional
    public SnapshotChangeEvent create(SnapshotChangeEvent snapshotChangeEvent) {
        return changeEventRepository.save(snapshotChangeEvent);
    }

    @Transactional
    public void saveAll(List<SnapshotChangeEvent> changeEvents) {
        if (changeEvents != null && !changeEvents.isEmpty()) {
            changeEventRepository.saveAll(changeEvents);
        }
    }
}
