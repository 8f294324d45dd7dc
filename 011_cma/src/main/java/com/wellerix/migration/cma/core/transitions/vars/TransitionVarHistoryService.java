/*
 * Archives a snapshot of a transition's variables as history rows. Each call stamps every row in
 * the batch with one shared id and one UTC timestamp. The id is one past the id of the newest
 * existing history row for the transition.
 */
package com.wellerix.migration.cma.core.transitions.vars;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarHistory;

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
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionVarHistoryService.class);

    private final TransitionVarHistoryRepository transitionVarHistoryRepository;

    public TransitionVarHistoryService(TransitionVarHistoryRepository transitionVarHistoryRepository) {
        this.transitionVarHistoryRepository = transitionVarHistoryRepository;
    }

    /**
     * Runs in its own transaction and suspends any caller transaction. The archive therefore
     * commits or rolls back apart from the caller, and the row lock taken below is released when
     * this method returns.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public List<TransitionVarHistory> archiveTransitionVars(Long transitionId, List<TransitionVar> transitionVars) {
        // Null or empty input saves nothing and returns null rather than an empty list, so callers
        // must check for null.
        if (CollectionUtils.isEmpty(transitionVars)) {
            LOGGER.warn("Nothing to save in the TransitionVarHistory");
            return null;
        }

        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        // Locks the newest row by creation time and adds 1 to its id. A newest id of 3 gives 4,
        // and no rows at all gives 0 + 1 = 1.
        long id = transitionVarHistoryRepository.findFirstByTransitionIdOrderByCreatedOnDesc(transitionId)
                .map(TransitionVarHistory::getId)
                .orElse(0L) + 1L;

        // Every row in the batch gets the same id and timestamp. Each row's transition id comes
        // from the variable itself; the transitionId argument only selects the history to number
        // from.
        return transitionVarHistoryRepository.saveAllAndFlush(
                transitionVars
                        .stream()
                        .map(transitionVar -> TransitionVarHistory.builder()
                                .id(id)
                                .transitionId(transitionVar.getTransitionId())
                                .name(transitionVar.getName())
                                .mapping(transitionVar.getMapping())
                                .value(transitionVar.getValue())
                                .defaultValue(transitionVar.getDefaultValue())
                                .serviceName(transitionVar.getServiceName())
                                .fieldTypeName(transitionVar.getFieldTypeName())
                                .groupName(transitionVar.getGroupName())
                                .createdOn(now)
                                .build())
                        .collect(Collectors.toList())
        );
    }
}
