/*
 * Exposes the agent-facing PolicyScanService gRPC endpoint. The bean exists only when
 * cma.instance.type is "master". Each savePolicies call returns a new SaveRangerPoliciesObserver
 * that receives the client-streamed batches, so per-stream state such as cleared flags and saved
 * ids is never shared between two streams.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ranger;

import com.wellerix.migration.cma.master.core.ranger.RangerIdentityService;
import com.wellerix.migration.cma.master.core.ranger.RangerPolicyService;
import com.wellerix.migration.cma.master.core.ranger.RangerServiceDefinitionService;
import com.wellerix.migration.cma.master_agent.v1.PolicyScanServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SavePoliciesRequest;
import com.wellerix.migration.cma.master_agent.v1.SavePoliciesResponse;

import io.grpc.stub.StreamObserver;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@GrpcService
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
@RequiredArgsConstructor
@Slf4j
public class RangerPolicyScanMasterService extends PolicyScanServiceGrpc.PolicyScanServiceImplBase {

    private final RangerPolicyService rangerPolicyService;
    private final RangerServiceDefinitionService serviceDefinitionService;
    private final RangerIdentityService rangerIdentityService;

    @Override
    public StreamObserver<SavePoliciesRequest> savePolicies(StreamObserver<SavePoliciesResponse> responseObserver) {
        // A new observer per call keeps each stream's state separate. The three services are
        // passed in from this bean's injected fields.
        return new SaveRangerPoliciesObserver(responseObserver, rangerPolicyService, serviceDefinitionService, rangerIdentityService);
    }
}
