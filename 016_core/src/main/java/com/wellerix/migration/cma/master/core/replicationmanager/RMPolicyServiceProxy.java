/*
 * Routes every RMPolicyProvider call to a provider chosen at call time: each override fetches a
 * delegate through getRMPolicyService, passes its arguments through unchanged and returns the
 * delegate's result. The delegate is whatever the inherited plugin lookup yields. If that lookup
 * throws a plugin-id or plugin-service not-found exception, the injected PVC policy service is
 * used instead. As a @Primary Spring service that itself implements RMPolicyProvider, it is the
 * bean Spring picks where an RMPolicyProvider is injected without a qualifier, so callers never
 * choose an implementation themselves. No state is kept between calls apart from the fallback
 * service.
 */
package com.wellerix.migration.cma.master.core.replicationmanager;

import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.ccm.ClassicCluster;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.rm.JobCommandResult;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.plugins.PluginIdNotFoundException;
import com.wellerix.migration.cma.master.commons.plugins.PluginServiceNotFoundException;
import com.wellerix.migration.cma.master.commons.replicationmanager.CloudCredential;
import com.wellerix.migration.cma.master.commons.replicationmanager.CreateRMPolicyRequest;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyOptions;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyProvider;
import com.wellerix.migration.cma.master.commons.replicationmanager.RMPolicyView;
import com.wellerix.migration.cma.master.core.instances.InstanceServiceSelector;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceProxy;
import com.wellerix.migration.cma.master.core.plugins.PluginServiceSelector;
import com.wellerix.migration.cma.master.core.replicationmanager.pvc.PvcRMPolicyService;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Primary;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@Primary
public class RMPolicyServiceProxy extends PluginServiceProxy<RMPolicyProvider> implements RMPolicyProvider {


    /**
     * Fallback delegate, used only when the plugin lookup throws one of the two not-found
     * exceptions. It is not consulted when a plugin provider is found.
     */
    private final PvcRMPolicyService pvcRMPolicyService;


    public RMPolicyServiceProxy(Context context, PluginServiceSelector pluginServiceSelector,
                                InstanceServiceSelector instanceServiceSelector, PvcRMPolicyService pvcRMPolicyService) {
        // The interface class passed here matches the generic parameter, so the inherited
        // getPluginService hands back an RMPolicyProvider.
        super(RMPolicyProvider.class, context, pluginServiceSelector, instanceServiceSelector);
        this.pvcRMPolicyService = pvcRMPolicyService;
    }

    @Override
    public Optional<RMPolicy> updateRmPolicyState(Long transitionId, String rmPolicyName, RMPolicyState rmPolicyState) {
        // The delegate is resolved again on every call, so two calls in a row can reach different
        // providers if the lookup outcome changes between them.
        return getRMPolicyService().updateRmPolicyState(transitionId,rmPolicyName,rmPolicyState);
    }

    @Override
    public void updateRmPolicy(List<RMPolicyView> rmPolicyViews) {
        getRMPolicyService().updateRmPolicy(rmPolicyViews);
    }

    @Override
    public List<ClassicCluster> saveSourceClassicClusters(Long transitionId, String name, ClassicCluster clusterView) {
        return getRMPolicyService().saveSourceClassicClusters(transitionId,name,clusterView);
    }

    @Override
    public List<ClassicCluster> saveTargetClassicClusters(Long transitionId, String name, ClassicCluster clusterView) {
        return getRMPolicyService().saveTargetClassicClusters(transitionId,name,clusterView);
    }

    @Override
    public Page<RMPolicy> getPolicies(Long transitionId, Integer page, Integer pageSize) {
        return getRMPolicyService().getPolicies(transitionId,page,pageSize);
    }

    @Override
    public void deleteRMPolicies(Long transitionId) {
        getRMPolicyService().deleteRMPolicies(transitionId);
    }

    @Override
    public List<RMPolicy> createPolicies(Transition transition, CreateRMPolicyRequest createRMPolicyRequest, RMPolicyOptions rmPolicyOptions) {
        return getRMPolicyService().createPolicies(transition,createRMPolicyRequest,rmPolicyOptions);
    }

    @Override
    public RMPolicyOptions createPolicyOptions() {
        return getRMPolicyService().createPolicyOptions();
    }

    @Override
    public <L extends BaseLocation> Map<L, Set<L>> collectRelativeRootLocations(Set<L> paths, Map<Long, List<StructureMapping>> structureMappings) {
        return getRMPolicyService().collectRelativeRootLocations(paths,structureMappings);
    }

    @Override
    public List<RMPolicy> getRmPolicies(Long transitionId){
        return getRMPolicyService().getRmPolicies(transitionId);
    }

    @Override
    public CloudCredential createCloudCredential(Long transitionId, String targetClusterPlatform) {
        return getRMPolicyService().createCloudCredential(transitionId, targetClusterPlatform);
    }

    @Override
    public void saveJobCommandResult(Long rmPolicyId, JobCommandResult jobCommand) {
        getRMPolicyService().saveJobCommandResult(rmPolicyId,jobCommand);

    }

    @Override
    public List<RMPolicy> getRmPoliciesByState(Long transitionId,List<RMPolicyState> policyStates){
        return getRMPolicyService().getRmPoliciesByState(transitionId,policyStates);
    }
    /**
     * Only the two not-found exceptions are caught, so any other exception from the lookup reaches
     * the caller instead of falling back. Nothing is cached, so a failing lookup is retried, and
     * the fallback logged, on each call.
     */
    private RMPolicyProvider getRMPolicyService() {
        try {
            return getPluginService();
        } catch (PluginIdNotFoundException | PluginServiceNotFoundException e) {
            // The exception is passed as the last argument, so SLF4J logs its stack trace along
            // with the warning.
            log.warn("Transition context is not set in the current context, fall back to pvcRMPolicyService", e);
            return pvcRMPolicyService;
        }
    }
}
