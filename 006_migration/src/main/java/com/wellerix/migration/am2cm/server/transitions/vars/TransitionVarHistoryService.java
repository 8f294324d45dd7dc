/*
 * Archives a transition's variables as a new numbered snapshot in the history table. It asks the
 * repository for the transition's newest history row under a pessimistic write lock and uses that
 * row's id plus one, or 1 when there is no history. It then copies each variable's fields into a
 * history row carrying that id and one shared UTC timestamp, and saves all of them in one flush.
 */
package com.wellerix.migration.am2cm.server.transitions.vars;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionVar;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarHistory;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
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
     * REQUIRES_NEW suspends any caller transaction and runs this in its own serializable one, so
     * the archive commits or fails on its own. The write lock taken by the lookup lasts until this
     * inner transaction ends.
     */
    @Transactional(isolation = Isolation.SERIALIZABLE, propagation = Propagation.REQUIRES_NEW)
    public List<TransitionVarHistory> archiveTransitionVars(Long transitionId, List<TransitionVar> transitionVars) {
        if (CollectionUtils.isEmpty(transitionVars)) {
            LOGGER.warn("Nothing to save in the TransitionVarHistory");
            // A null or empty input returns null rather than an empty list, and nothing is
            // written.
            return null;
        }
        // One timestamp is captured before mapping, so every row in the snapshot gets the same
        // createdOn.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        // Example: if the newest row for the transition has id 4, every row written now gets id 5;
        // with no history the id is 0 + 1 = 1.
        long id = transitionVarHistoryRepository.findFirstByTransitionIdOrderByCreatedOnDesc(transitionId)
                .map(TransitionVarHistory::getId)
                .orElse(0L) + 1;
        // Each row takes its transitionId from the variable itself; the method parameter is used
        // only to find the latest id.
        return transitionVarHistoryRepository.saveAllAndFlush(transitionVars.stream()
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
                .collect(Collectors.toList()));
    }
}
