/*
 * Builds the Livy submission instructions for a transition's converted Spark executions. It first
 * reads whether the target Livy service allows a custom classpath, which throws when that config
 * is absent. It then loads the transition executions and the target cluster, picks a Livy URL from
 * the cluster endpoints, asks the control-plane client for the workload user and hands everything
 * to SparkAppExecutionUtil to render the instructions.
 */
package com.wellerix.migration.cma.plugins.pc.transitions.correction;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.data.TargetClusterData;
import com.wellerix.migration.cma.commons.domain.targets.service.config.TargetClusterServiceConfig;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.targets.TargetClusterProvider;
import com.wellerix.migration.cma.commons.targets.service.config.TargetClusterServiceConfigService;
import com.wellerix.migration.cma.commons.targets.service.config.TargetClusterServiceConfigType;
import com.wellerix.migration.cma.commons.transitions.configuration.spark.SparkTransitionAppExecutionProvider;
import com.wellerix.migration.cma.plugins.pc.clients.cp.PCCpClient;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class SparkAppExecutionLivyProcessor {
    private final SparkTransitionAppExecutionProvider sparkTransitionAppExecutionProvider;
    private final TargetClusterProvider targetClusterProvider;
    private final PCCpClient pcCpClient;
    private final TargetClusterServiceConfigService targetClusterServiceConfigService;

    public SparkAppExecutionLivyProcessor(SparkTransitionAppExecutionProvider sparkTransitionAppExecutionProvider,
                                          TargetClusterProvider targetClusterProvider,
                                          PCCpClient pcCpClient,
                                          TargetClusterServiceConfigService targetClusterServiceConfigService) {
        this.sparkTransitionAppExecutionProvider = sparkTransitionAppExecutionProvider;
        this.targetClusterProvider = targetClusterProvider;
        this.pcCpClient = pcCpClient;
        this.targetClusterServiceConfigService = targetClusterServiceConfigService;
    }

    public Map<String, String> getExecutionLivyInstruction(Transition transition) {
        // Called first, so a target without the Livy config fails before the executions, cluster
        // and workload user are fetched.
        boolean livyAllowCustomClasspath = getLivyAllowCustomClasspath(transition);

        List<SparkTransitionAppExecution> transitionExecutions = sparkTransitionAppExecutionProvider.getTransitionAppExecutions(transition.getId());
        TargetCluster targetCluster = targetClusterProvider.getTargetCluster(transition.getTargetServerId(), transition.getTargetClusterId());

        // Uses the first value of the first endpoint whose lowercased name contains "livy"; with
        // none, the "<livy url>" placeholder, which neither replace changes, is used instead.
        // Example: ".../gw/cdp-proxy/livy/ui/" becomes ".../gw/cdp-proxy-api/livy".
        String livyEndpoint = targetCluster.getTargetClusterEndpoints().stream()
                .filter(e -> e.getName().toLowerCase().contains("livy"))
                .flatMap(e -> e.getEndpointValues().stream())
                .findFirst()
                .orElse("<livy url>")
                .replace("/cdp-proxy/", "/cdp-proxy-api/")
                .replace("/ui/", "");

        // The workload user is fetched through a basic-auth client built from the transition's
        // target server.
        String workloadUser = pcCpClient.getWorkloadUser(BasicAuthRestServerFactory.create(transition.getTargetServer()));

        return SparkAppExecutionUtil.getExecutionLivyInstruction(transitionExecutions, livyEndpoint, workloadUser, livyAllowCustomClasspath);
    }

    /**
     * Config names must be unique: toMap throws IllegalStateException on duplicate names.
     * Boolean.valueOf returns true only for "true" in any letter case and false for any other
     * value, including null, so the result is never null.
     */
    public Boolean getLivyAllowCustomClasspath(Transition transition) {
        Map<String, TargetClusterServiceConfig> targetServiceConfigs = targetClusterServiceConfigService.getServiceConfigsByTarget(
                        transition.getTargetServerId(), transition.getTargetClusterId())
                .stream()
                .collect(Collectors.toMap(TargetClusterData::getName, targetClusterServiceConfig -> targetClusterServiceConfig));

        // The lookup key is the enum constant's name in lower case.
        String configKey = TargetClusterServiceConfigType.LIVY_ALLOW_CUSTOM_CLASSPATH.name().toLowerCase();
        if (targetServiceConfigs.containsKey(configKey)) {
            return Boolean.valueOf(targetServiceConfigs.get(configKey).getConfigValue());
        } else {
            throw new IllegalStateException("targetServiceConfigs doesn't have '" + configKey + "'. Livy may not on the target cluster.");
        }
    }
}
