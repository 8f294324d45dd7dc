package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.writers;

import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.TestPolicyRequest;

/**
 * Writes a TestPolicyRequest as the JSON body of a Replication Manager call.
 */
public class TestPolicyRequestWriter extends JsonMessageBodyWriter<TestPolicyRequest> {

    public TestPolicyRequestWriter() {
        super(TestPolicyRequest.class);
    }
}
