/*
 * Collects the master's reply to a policy-save gRPC call and exposes the saved policy count
 * through a Lombok getter.
 */
package com.wellerix.migration.cma.agent.core.scanner.ranger;

import com.wellerix.migration.cma.agent.core.commons.BaseResponseObserver;
import com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveRangerPoliciesResponseObserver extends BaseResponseObserver<SavePoliciesResponse> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SaveRangerPoliciesResponseObserver.class);

    @Getter
    private int savedPolicyCount;

    @Override
    public void onNext(SavePoliciesResponse response) {
        // Each response overwrites the count, so when several arrive the last one wins.
        this.savedPolicyCount = response.getSavedPolicyCount();
        LOGGER.trace("Received SavePoliciesResponse: {} policies saved", savedPolicyCount);
    }
}
