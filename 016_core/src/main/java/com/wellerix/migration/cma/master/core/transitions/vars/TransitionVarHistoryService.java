/*
 * Archives a transition's current variables as one numbered snapshot in the history table. It runs
 * in its own transaction, so the archive commits or rolls back apart from the caller's
 * transaction. The snapshot id is the newest history row's id plus one, read under a pessimistic
 * write lock. Every row of the batch shares that id and one UTC timestamp.
 */
package com.wellerix.migration.cma.master.core.transitions.vars;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVarHistory;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TransitionVarHistoryService {
    private final static Logger LOGGER = LoggerFactory.getLogger(TransitionVarHistoryService.class);


    private final TransitionVarHistoryRepository transitionVarHistoryRepository;

    public TransitionVarHistoryService(TransitionVarHistoryRepository transitionVarHistoryRepository) {
        this.transitionVarHistoryRepository = transitionVarHistoryRepository;
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public List<TransitionVarHistory> archiveTransitionVars(Long transitionId, List<TransitionVar> transitionVars){
        // Null and empty input both return null, not an empty list, so callers must check for
        // null.
        List<TransitionVarHistory> archivedVars = null;
        if(CollectionUtils.isEmpty(transitionVars)) {
            LOGGER.warn("Nothing to save in the TransitionVarHistory");
            return archivedVars;
        }

        // One timestamp is taken for the whole batch, so all rows of a snapshot share createdOn.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        // Example: if the newest history row for transition 7 has id 3, this snapshot gets id 4;
        // with no history it gets 0 + 1 = 1. The lock on the newest row is held until this new
        // transaction ends.
        Long id = transitionVarHistoryRepository.findFirstByTransitionIdOrderByCreatedOnDesc(transitionId)
                .map(TransitionVarHistory::getId).orElse(0L) + 1L;
        // Each row's transitionId is copied from its variable, not from the transitionId argument.
        // The flush sends the inserts before the method returns.
        archivedVars = transitionVarHistoryRepository.saveAllAndFlush(
                transitionVars.stream()
                                .map(transitionVar ->
                                        TransitionVarHistory.builder().id(id)
                                                .transitionId(transitionVar.getTransitionId())
                                                .name(transitionVar.getName())
                                                .mapping(transitionVar.getMapping())
                                                .value(transitionVar.getValue())
                                                .defaultValue(transitionVar.getDefaultValue())
                                                .serviceName(transitionVar.getServiceName())
                                                .fieldTypeName(transitionVar.getFieldTypeName())
                                                .groupName(transitionVar.getGroupName())
                                                .createdOn(now).build())
                                .collect(Collectors.toList()));
        return archivedVars;
    }
}
