/*
 * Forwards each committed feature flag change to FeatureFlagMasterService, which pushes it to the
 * agents' update streams; the bean exists only when cma.instance.type is master.
 */
package com.wellerix.migration.cma.master.grpc.featureflags;

import com.wellerix.migration.cma.master.commons.featureflags.FeatureFlagChangedEvent;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@Component
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
@RequiredArgsConstructor
class FeatureFlagChangedHandler {

    private final FeatureFlagMasterService featureFlagMasterService;

    /**
     * Runs on an async executor only after the publishing transaction commits, so rolled-back
     * changes are never broadcast and the publisher does not wait on gRPC sends.
     */
    @Async
    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT)
    void onFeatureFlagChanged(FeatureFlagChangedEvent event) {
        featureFlagMasterService.onFeatureFlagChanged(event);
    }
}
