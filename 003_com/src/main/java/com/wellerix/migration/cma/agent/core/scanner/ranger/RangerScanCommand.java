/*
 * Scans a cluster's Ranger Admin for services, policies, users, groups and roles and sends them to
 * the master over gRPC. performCommand accepts only cluster-scoped executions and passes them to
 * scanRangerPolicies. That method resolves the cluster, gets the Ranger Admin URL from cmClient
 * data through discoverRangerAdminUrl, and builds Hadoop auth settings through createHadoopConfig.
 * It then logs in through Hadoop's UserGroupInformation and runs every Ranger REST call inside
 * doAs, so the calls act as the logged-in principal. Progress and warnings are appended to the
 * execution's log, keyed by the execution id.
 */
package com.wellerix.migration.cma.agent.core.scanner.ranger;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clusters.ClusterProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.kerberos.KerberosConfigProvider;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.scanner.HadoopAuthConfig;
import com.wellerix.migration.cma.master.core.scanner.HadoopUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.quartz.JobKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

/**
 * Spring builds this bean with every final field injected through the Lombok-generated
 * constructor; the static LOGGER is left out of it.
 */
@Validated
@Component
@DependsOnDatabaseInitialization
@RequiredArgsConstructor
public class RangerScanCommand implements ClusterJavaCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(RangerScanCommand.class);

    private final RangerPolicyMasterClient rangerPolicyMasterClient;
    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;
    private final ApplicationProperties applicationProperties;
    private final ClusterProvider clusterProvider;
    private final KerberosConfigProvider kerberosConfigProvider;
    private final CmClient cmClient;
    private final ObjectMapper objectMapper;
    private final RangerScannerProperties rangerScannerProperties;

    /**
     * Fallback ports for when the Ranger service config has no value under the matching key;
     * whether cmClient reports TLS for the cluster decides which key and fallback pair applies.
     */
    private static final String DEFAULT_RANGER_HTTP_PORT = "6080";
    private static final String DEFAULT_RANGER_HTTPS_PORT = "6182";
    private static final String RANGER_HTTP_PORT_CONFIG = "ranger_service_http_port";
    private static final String RANGER_HTTPS_PORT_CONFIG = "ranger_service_https_port";

    @Override
    public JobKey performCommand(CommandExecution commandExecution) throws CommandExecutionException {
        // Any other execution type is rejected with CommandExecutionException and never scanned. A
        // successful scan finishes inside this call and returns no JobKey.
        if (commandExecution instanceof ClusterCommandExecution clusterCommandExecution) {
            scanRangerPolicies(clusterCommandExecution);
            return null;
        }
        throw new CommandExecutionException("Unsupported command execution type: " + commandExecution.getClass().getName());
    }

    private void scanRangerPolicies(ClusterCommandExecution clusterCommandExecution) {
        LOGGER.info("Scanning Ranger policies for execution {}", clusterCommandExecution.getId());

        // Get cluster
        ManagedClusterPK managedClusterId = clusterCommandExecution.getManagedClusterId();
        // The managed cluster key supplies both the server id and the cluster id. The resolved
        // cluster's server is used later for the cmClient calls.
        Cluster cluster = clusterProvider.getCluster(
                managedClusterId.getServerId(),
                managedClusterId.getClusterId());

        // URL discovery runs before any login, so a cluster with no Ranger Admin host fails with
        // ApiException before any Kerberos work starts.
        String rangerUrl = discoverRangerAdminUrl(cluster);
        LOGGER.info("Discovered Ranger Admin URL: {}", rangerUrl);

        // Create HadoopAuthConfig for Kerberos authentication and login
        HadoopAuthConfig hadoopAuthConfig = createHadoopConfig(managedClusterId, cluster);
        HadoopUtils hadoopUtils = new HadoopUtils(kerberosConfigProvider);

        try {
            // Login with the Hadoop principal
            Configuration conf = hadoopUtils.getHadoopConfiguration(hadoopAuthConfig);
            // setConfiguration sets Hadoop's process-wide static security configuration. It must
            // run before login so that the login reads this cluster's settings and not ones left
            // by an earlier call.
            UserGroupInformation.setConfiguration(conf);
            UserGroupInformation ugi = hadoopUtils.login(hadoopAuthConfig);

            // On a kerberized cluster the Ranger requests must run with the logged-in principal's
            // credentials, which is why they sit inside doAs. IOException and InterruptedException
            // thrown by the action reach the catch blocks below.
            ugi.doAs(
                    (PrivilegedExceptionAction<Void>) () -> {

                        // A new client is built for each scan. Its timeouts come from the
                        // properties and are 30 s to connect and 60 s to read when unset.
                        RangerRestClient rangerClient = new RangerRestClient(
                                rangerUrl,
                                objectMapper,
                                rangerScannerProperties.skipSslVerification(),
                                hadoopAuthConfig.isKerberized(),
                                rangerScannerProperties.resolvedConnectTimeoutMs(),
                                rangerScannerProperties.resolvedReadTimeoutMs());

                        RangerPolicyGrpcMapper mapper = new RangerPolicyGrpcMapper(objectMapper);

                        // Fetch all services
                        List<Map<String, Object>> services = rangerClient.getServices();
                        clusterCommandExecutionProvider.appendLogContents(
                                clusterCommandExecution.getId(),
                                "Found %d Ranger services%n".formatted(services.size()),
                                "");

                        // Capture the raw service definitions.
                        List<Map<String, Object>> serviceDefinitions = new ArrayList<>(services);

                        // Fetch policies for each service
                        List<Map<String, Object>> allPolicies = new ArrayList<>();
                        // Policies are fetched one service at a time and merged into one list. An
                        // exception from any single service call aborts the whole scan, unlike the
                        // identity lookups below.
                        for (Map<String, Object> service : services) {
                            String serviceName = (String) service.get("name");
                            List<Map<String, Object>> policies = rangerClient.getPoliciesByService(serviceName);
                            allPolicies.addAll(policies);

                            clusterCommandExecutionProvider.appendLogContents(
                                    clusterCommandExecution.getId(),
                                    "Fetched %d policies from service: %s%n".formatted(policies.size(), serviceName),
                                    "");
                        }

                        // Fetch users, groups, and roles from Ranger. Failures here are non-fatal –
                        // policies are already captured above.
                        List<String> users = fetchIdentities(rangerClient, "users", clusterCommandExecution);
                        List<String> groups = fetchIdentities(rangerClient, "groups", clusterCommandExecution);
                        List<String> roles = fetchIdentities(rangerClient, "roles", clusterCommandExecution);

                        // Warn when the scanning user got no policies at all or none for some services;
                        // the authenticated principal is included in the warning.
                        String authenticatedUser = hadoopAuthConfig.getHadoopPrincipalName();
                        // There are two warning cases: no policies at all from a non-empty service
                        // list, or only some services without policies. When Ranger lists no
                        // services, neither warning fires.
                        if (allPolicies.isEmpty() && !services.isEmpty()) {
                            String warning = "WARNING: No policies were returned by Ranger for any service. "
                                    + "The authenticated user '%s' may not have Ranger Admin privileges. "
                                    + "Only policies visible to the scanning user are returned by the Ranger REST API.%n";
                            // The same formatted text goes to both the application log and the
                            // execution log.
                            LOGGER.warn(warning.formatted(authenticatedUser));
                            clusterCommandExecutionProvider.appendLogContents(
                                    clusterCommandExecution.getId(),
                                    warning.formatted(authenticatedUser),
                                    "");
                        } else if (!services.isEmpty()) {
                            // Check if any individual service returned 0 policies while others returned some
                            long servicesWithNoPolicies = services.stream()
                                    .map(s -> (String) s.get("name"))
                                    .filter(name -> allPolicies.stream()
                                            .noneMatch(p -> name.equals(p.get("service"))))
                                    .count();
                            // A service counts as empty when no policy's service field equals its
                            // name. Example: with services hive, hdfs and kafka and policies
                            // tagged only hive, the count is 2, reported as 2 out of 3.
                            if (servicesWithNoPolicies > 0) {
                                String warning = "WARNING: %d out of %d Ranger services returned 0 policies. "
                                        + "The authenticated user '%s' may lack Ranger Admin privileges on some services. "
                                        + "Only policies visible to the scanning user are returned by the Ranger REST API.%n";
                                LOGGER.warn(warning.formatted(servicesWithNoPolicies, services.size(), authenticatedUser));
                                clusterCommandExecutionProvider.appendLogContents(
                                        clusterCommandExecution.getId(),
                                        warning.formatted(servicesWithNoPolicies, services.size(), authenticatedUser),
                                        "");
                            }
                        }

                        // Send Ranger artefacts to the master via gRPC
                        int savedCount = rangerPolicyMasterClient.savePolicies(
                                managedClusterId,
                                allPolicies,
                                serviceDefinitions,
                                mapper,
                                users, groups, roles);

                        // savedCount is whatever savePolicies returns and may differ from
                        // allPolicies.size(). services.size() counts every listed service,
                        // including those with no policies.
                        clusterCommandExecutionProvider.appendLogContents(
                                clusterCommandExecution.getId(),
                                "Successfully saved %d Ranger policies from %d services via gRPC%n".formatted(savedCount, services.size()),
                                "");

                        // The Void action has nothing to return; the results leave only through
                        // the master call and the log entries.
                        return null;
                    });

        } catch (IOException e) {
            throw new ApiException("Failed to scan Ranger policies", e);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for callers further up the stack.
            Thread.currentThread().interrupt();
            throw new ApiException("Failed to scan Ranger policies", e);
        }
    }

    /**
     * Fetches a list of names (users, groups, or roles) from Ranger.
     * Returns an empty list on failure so a single endpoint error
     * does not abort the whole scan.
     */
    private List<String> fetchIdentities(
            RangerRestClient rangerClient, String type, ClusterCommandExecution clusterCommandExecution) {
        try {
            // Only the three literal type names trigger a fetch. Any other string yields an empty
            // list, which is still logged as fetched 0.
            List<String> names = switch (type) {
                case "users" -> rangerClient.getUsers();
                case "groups" -> rangerClient.getGroups();
                case "roles" -> rangerClient.getRoles();
                default -> List.of();
            };
            clusterCommandExecutionProvider.appendLogContents(
                    clusterCommandExecution.getId(),
                    "Fetched %d Ranger %s%n".formatted(names.size(), type),
                    "");
            return names;
        } catch (Exception e) {
            // The master then gets an empty list for this type, so a failed endpoint looks the
            // same to it as one that really returned no names.
            LOGGER.warn("Failed to fetch Ranger {}: {}", type, e.getMessage());
            clusterCommandExecutionProvider.appendLogContents(
                    clusterCommandExecution.getId(),
                    "WARNING: Failed to fetch Ranger %s: %s%n".formatted(type, e.getMessage()),
                    "");
            return List.of();
        }
    }

    /**
     * Discovers the Ranger Admin URL from the source cluster.
     */
    String discoverRangerAdminUrl(Cluster cluster) {
        // The host lookup below needs the name under which the RANGER type is deployed on this
        // cluster, not the type itself.
        String rangerServiceName = SourceServiceUtils.findServiceNameByType(cluster, "RANGER");
        BasicAuthRestServer restServer = BasicAuthRestServerFactory.create(cluster.getServer());

        List<String> hosts = cmClient.getServiceComponentHosts(
                restServer,
                cluster.getClusterId(),
                rangerServiceName,
                "RANGER_ADMIN");

        // A null or empty host list from cmClient for RANGER_ADMIN ends the scan here.
        if (hosts == null || hosts.isEmpty()) {
            throw new ApiException("No Ranger Admin hosts found for cluster " + cluster.getClusterId());
        }

        // The TLS flag decides the port key, its fallback and the scheme together, so the three
        // always agree.
        boolean isTls = cmClient.getIsTlsEnabled(restServer, cluster.getClusterId());
        String portConfigKey = isTls ? RANGER_HTTPS_PORT_CONFIG : RANGER_HTTP_PORT_CONFIG;
        String defaultPort = isTls ? DEFAULT_RANGER_HTTPS_PORT : DEFAULT_RANGER_HTTP_PORT;

        String port = cmClient.getServiceConfigValue(
                restServer,
                cluster.getClusterId(),
                rangerServiceName,
                portConfigKey,
                defaultPort).toString();

        String protocol = isTls ? "https" : "http";
        return "%s://%s:%s".formatted(protocol, hosts.get(0), port);
    }

    /**
     * Creates HadoopAuthConfig for Kerberos authentication.
     */
    private HadoopAuthConfig createHadoopConfig(ManagedClusterPK managedClusterId, Cluster cluster) {
        // The substitutor is built from the application home and the cluster key. It resolves the
        // variables in the joined data path and client-conf folder name into this cluster's Hadoop
        // config folder.
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(
                applicationProperties.getHome(),
                managedClusterId);

        String serviceClientConfFolder = pathVariableSubstitutor.replace(
                Path.of(applicationProperties.getCluster().getData().getPath(),
                        applicationProperties.getCluster().getData().getServiceClientConfFolderName()));
        String principalName = kerberosConfigProvider.getMigrationUserName(managedClusterId);

        // A kerberized cluster must have a migration principal. The error names the service from
        // the migrate-with-user setting in upper case, so a setting of hive is reported as HIVE.
        if (cluster.getKerberized() && StringUtils.isBlank(principalName)) {
            String serviceName = applicationProperties.getStorageCommandExecution()
                    .getMigrateWithUserOfService().toUpperCase();
            throw new ApiException(
                    "'%s' service principal is not available on the cluster for Ranger scan."
                            .formatted(serviceName));
        }

        // With a blank principal on a non-kerberized cluster, the JVM's user.name property is used
        // instead, and that name is also the one the policy warnings report. The keytab and krb5
        // paths are set whether or not the cluster is kerberized.
        return HadoopAuthConfig.builder()
                .clusterVersion(cluster.getCurrentVersion())
                .hadoopConfFolder(serviceClientConfFolder)
                .isKerberized(cluster.getKerberized())
                .keytabFilePath(kerberosConfigProvider.getKeytab(managedClusterId))
                .krb5ConfPath(kerberosConfigProvider.getKerberosConfigFile(managedClusterId))
                .hadoopPrincipalName(StringUtils.defaultIfBlank(principalName, System.getProperty("user.name")))
                .build();
    }
}
