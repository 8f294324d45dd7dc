/*
 * Builds the Livy submission instructions for the Spark app executions planned in a transition.
 * getExecutionLivyInstruction gathers four inputs and hands them to SparkAppExecutionUtil: the
 * target cluster's custom-classpath setting, the transition's planned executions, the Livy
 * endpoint from the target cluster's endpoints, and the workload user reported by the target
 * server's client. The setting comes from getLivyAllowCustomClasspath, which throws when the
 * target cluster has no such config, so no instructions can be built for such a target.
 */
package com.wellerix.migration.cma.master.core.workloads.oozie;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.cp.PCCpClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.clusters.services.configs.ClusterServiceConfigService;
import com.wellerix.migration.cma.master.commons.clusters.services.configs.ClusterServiceConfigType;
import com.wellerix.migration.cma.master.commons.configurations.spark.PlanSparkAppExecutionProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;
import com.wellerix.migration.cma.master.commons.domain.clusters.services.configs.ClusterServiceConfig;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanSparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SparkAppExecutionLivyProcessor {

    private final PlanSparkAppExecutionProvider planSparkAppExecutionProvider;
    private final ClusterProvider clusterProvider;
    private final PCCpClient pcCpClient;
    private final ClusterServiceConfigService clusterServiceConfigService;

    public SparkAppExecutionLivyProcessor(PlanSparkAppExecutionProvider planSparkAppExecutionProvider,
                                          ClusterProvider clusterProvider,
                                          PCCpClient pcCpClient,
                                          ClusterServiceConfigService clusterServiceConfigService) {
        this.planSparkAppExecutionProvider = planSparkAppExecutionProvider;
        this.clusterProvider = clusterProvider;
        this.pcCpClient = pcCpClient;
        this.clusterServiceConfigService = clusterServiceConfigService;
    }

    public Map<String, String> getExecutionLivyInstruction(Transition transition) {
        // This is read first, so a target without the Livy classpath setting fails with
        // IllegalStateException before the executions, the cluster or the workload user are
        // fetched.
        boolean livyAllowCustomClasspath = getLivyAllowCustomClasspath(transition);
        List<PlanSparkAppExecution> transitionExecutions = planSparkAppExecutionProvider.getPlanSparkAppExecutionsByTransitionId(transition.getId());

        Cluster targetCluster = clusterProvider.getCluster(transition.getTargetServerId(), transition.getTargetClusterId());
        // Takes the first endpoint whose name contains "livy" in any letter case, or the literal
        // "<livy url>" when none does. It then switches the proxy path to the API path and drops
        // every "/ui/", so ".../cdp-proxy/livy/ui/" becomes ".../cdp-proxy-api/livy".
        String livyEndpoint = targetCluster.getClusterEndpoints().stream()
                .filter(e -> e.getName().toLowerCase().contains("livy"))
                .map(ClusterEndpoint::getEndpointValue)
                .findFirst()
                .orElse("<livy url>")
                .replace("/cdp-proxy/", "/cdp-proxy-api/")
                .replace("/ui/", "");

        String workloadUser = pcCpClient.getWorkloadUser(BasicAuthRestServerFactory.create(transition.getTargetServer()));

        return SparkAppExecutionUtil.getExecutionLivyInstruction(transitionExecutions, livyEndpoint, workloadUser, livyAllowCustomClasspath);
    }

    public Boolean getLivyAllowCustomClasspath(Transition transition) {
        // Configs are keyed by name, and Collectors.toMap throws IllegalStateException if two
        // configs share a name.
        Map<String, ClusterServiceConfig> targetServiceConfigs = clusterServiceConfigService.getServiceConfigs(
                transition.getTargetServerId(),
                transition.getTargetClusterId()
        ).stream().collect(Collectors.toMap(ClusterServiceConfig::getName, targetClusterServiceConfig -> targetClusterServiceConfig));

        // The key is the enum constant's name in lower case, "livy_allow_custom_classpath".
        String configKey = ClusterServiceConfigType.LIVY_ALLOW_CUSTOM_CLASSPATH.name().toLowerCase();
        if(targetServiceConfigs.containsKey(configKey)) {
            // Boolean.valueOf yields true only for "true" in any letter case; every other value,
            // null included, gives false.
            return Boolean.valueOf(targetServiceConfigs.get(configKey).getConfigValue());
        } else {
            throw new IllegalStateException("targetServiceConfigs doesn't have '" + configKey + "'. Livy may not on the target cluster.");
        }
    }
}
