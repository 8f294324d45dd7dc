/*
 * Discovers the service endpoints of a target cluster through the cluster manager REST API and
 * stores them as TargetClusterEndpoint records. populateAdditionalEndpoints resolves a RestServer
 * for the cluster and fetches its service list once. It hands that list to helpers, each of which
 * finds one service role type (HDFS NameNode, YARN ResourceManager, ZooKeeper servers, Spark
 * gateways, HiveServer2). Each helper reads ports or settings from role or service config, with
 * fallback defaults, and builds endpoint records. The new records are merged by name over the
 * cluster's already scanned endpoints and saved in one flush, while reads go to a
 * DefaultTargetClusterEndpointService over the same repository.
 */
package com.wellerix.migration.cma.plugins.pc.targets.endpoints;

import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.clients.cm.model.RolesResponse;
import com.wellerix.migration.cma.commons.clients.cm.model.ServicesResponse;
import com.wellerix.migration.cma.commons.clusters.ClusterEndpointType;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.endpoints.TargetClusterEndpoint;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.commons.targets.endpoints.DefaultTargetClusterEndpointService;
import com.wellerix.migration.cma.commons.targets.endpoints.TargetClusterEndpointRepository;
import com.wellerix.migration.cma.commons.targets.endpoints.TargetClusterEndpointService;
import com.wellerix.migration.cma.plugins.pc.clients.cm.PCCmClient;
import com.wellerix.migration.cma.plugins.pc.targets.PCTargetClientAuthService;
import com.wellerix.migration.cma.plugins.pc.targets.TargetClusterDataService;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.StringReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class for managing target cluster endpoints.
 */
@Service
public class PcTargetClusterEndpointService extends TargetClusterDataService implements TargetClusterEndpointService, PluginService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PcTargetClusterEndpointService.class);
    // HDFS
    private static final String NN_PORT_PROPERTY_NAME = "namenode_port";
    // YARN
    private static final String RM_PORT_PROPERTY_NAME = "yarn_resourcemanager_address";
    // Hive2
    private static final String HIVE_TRANSPORT_MODE_PROPERTY_NAME = "hive_server2_transport_mode";
    /**
     * Not read as a config key of its own: getHiveHttpPathPropertyValue matches this name against
     * the property entries parsed out of the Hive safety valve XML.
     */
    private static final String HIVE_HTTP_PATH_PROPERTY_NAME = "hive.server2.thrift.http.path";
    private static final String HIVE_ZK_NAMESPACE_PROPERTY_NAME = "hive_server2_zookeeper_namespace";
    private static final String HIVE_SSL_PROPERTY_NAME = "hiveserver2_enable_ssl";
    private static final String HIVE_HTTP_PORT_PROPERTY_NAME = "hive_server2_thrift_http_port";
    private static final String HIVE_BINARY_PORT_PROPERTY_NAME = "hs2_thrift_address_port";
    // ZK
    private static final String ZK_PORT_PROPERTY_NAME = "clientPort";

    // HDFS
    private static final String NN_PORT_DEFAULT_VALUE = "8020";
    // YARN
    private static final String RM_PORT_DEFAULT_VALUE = "8032";
    // Hive2
    private static final String HIVE_SAFETY_VALVE_DEFAULT_VALUE = "hive_service_config_safety_valve";
    /**
     * With "all" as the fallback, a HiveServer2 with no explicit transport mode gets both the HTTP
     * and the binary JDBC endpoints.
     */
    private static final String HIVE_TRANSPORT_MODE_DEFAULT_VALUE = "all";
    private static final String HIVE_HTTP_PATH_DEFAULT_VALUE = "cliservice";
    private static final String HIVE_HTTP_PORT_DEFAULT_VALUE = "10001";
    private static final String HIVE_BINARY_PORT_DEFAULT_VALUE = "10000";
    private static final String HIVE_ZK_NAMESPACE_DEFAULT_VALUE = "hiveserver2";
    private static final String HIVE_SSL_DEFAULT_VALUE = "false";
    // ZK
    private static final String ZK_PORT_DEFAULT_VALUE = "2181";

    /**
     * Both JDBC builders start from this prefix and append the host or quorum, then "/" and the
     * default database name.
     */
    private static final String HIVE_JDBC_PREFIX = "jdbc:hive2://";
    private static final String HIVE_DEFAULT_DB = "default";

    // livy
    private static final String LIVY_PORT_PROPERTY_NAME = "livy_server_port";
    private static final String LIVY_PORT_DEFAULT_VALUE = "28998";
    private static final String LIVY_SSL_PROPERTY_NAME = "ssl_enabled";

    /**
     * Created lazily on the first safety valve parse and shared by all instances; creation and
     * every unmarshal call hold the class monitor, because a JAXB Unmarshaller is not safe for
     * concurrent use.
     */
    private static Unmarshaller SAFETY_VALVE_UNMARSHALLER = null;

    private final TargetClusterEndpointRepository targetClusterEndpointRepository;
    private final PCCmClient pcCmClient;
    /**
     * Built here over the injected repository rather than injected, so reads through it and the
     * saves in populateAdditionalEndpoints use the same store.
     */
    private final DefaultTargetClusterEndpointService defaultTargetClusterEndpointService;
    private final PCTargetClientAuthService pcTargetClientAuthService;

    public PcTargetClusterEndpointService(PluginDetailsProvider pluginDetailsProvider, TargetClusterEndpointRepository targetClusterEndpointRepository, PCCmClient pcCmClient, ObjectMapper objectMapper, PCTargetClientAuthService pcTargetClientAuthService) {
        // The same PCCmClient also goes to the superclass, which supplies getCmApiUrl,
        // getServiceRoleInfo, getRoleHostname and filterUpAndRunning used below.
        super(pluginDetailsProvider, pcCmClient, objectMapper);
        this.targetClusterEndpointRepository = targetClusterEndpointRepository;
        this.pcCmClient = pcCmClient;
        this.defaultTargetClusterEndpointService = new DefaultTargetClusterEndpointService(targetClusterEndpointRepository);
        this.pcTargetClientAuthService = pcTargetClientAuthService;
    }

    @Override
    public List<TargetClusterEndpoint> getEndpointsByTarget(Long targetServerId, String clusterId) {
        // by default, forward to the default service
        return defaultTargetClusterEndpointService.getEndpointsByTarget(targetServerId, clusterId);
    }

    /**
     * HDFS, YARN and ZooKeeper lookups throw when their service or roles are missing; Spark and
     * Hive are optional. Every lookup runs before the save, so a throw from any of them means
     * nothing is written.
     */
    @Override
    @Transactional
    public void populateAdditionalEndpoints(Transition transition) {
        TargetCluster targetCluster = transition.getTarget().getTargetCluster();
        String clusterName = targetCluster.getClusterId();
        Long targetServerId = targetCluster.getTargetServerId();
        LOGGER.debug("Cluster name: {} server id: {}", clusterName, targetServerId);
        String cmApiUrl = getCmApiUrl(targetCluster);
        RestServer restServer = pcTargetClientAuthService.getRestServer(cmApiUrl);
        List<TargetClusterEndpoint> targetClusterEndpoints = new ArrayList<>();

        // The service list is fetched once and passed to every helper, so all endpoints come from
        // the same snapshot of the cluster's services.
        List<ServicesResponse.Service> services = pcCmClient.getClusterServices(restServer, clusterName);
        LOGGER.debug("Cluster: {} services: {}", clusterName, services);

        targetClusterEndpoints.add(getHdfsEndpoint(restServer, services, clusterName, targetServerId));
        targetClusterEndpoints.add(getYarnEndpoint(restServer, services, clusterName, targetServerId));
        // Computed before the Hive lookup because the ZooKeeper JDBC strings embed this quorum.
        // The map is keyed by hostname, e.g. {zk1=2181, zk2=2181} gives the quorum
        // "zk1:2181,zk2:2181".
        Map<String, String> zkServers = getZKServers(restServer, services, clusterName);
        String zkQuorum = getZkQuorum(zkServers);
        // ZOOKEEPER_QUORUM holds the whole joined string as a single value, while ZOOKEEPER_SERVER
        // below holds one "host:port" value per server.
        targetClusterEndpoints.add(TargetClusterEndpoint.builder().clusterId(clusterName).targetServerId(targetServerId).name(ClusterEndpointType.ZOOKEEPER_QUORUM.name().toLowerCase()).endpointValues(Collections.singletonList(zkQuorum)).build());
        targetClusterEndpoints.add(TargetClusterEndpoint.builder().clusterId(clusterName).targetServerId(targetServerId).name(ClusterEndpointType.ZOOKEEPER_SERVER.name().toLowerCase()).endpointValues(zkServers.entrySet().stream().map(zkServer -> zkServer.getKey() + ":" + zkServer.getValue()).collect(Collectors.toList())).build());

        // The service type string picks Spark 2 or Spark 3; an absent service or one without
        // gateway roles yields an empty list and no endpoint record.
        List<String> spark2GatewayServers = getSparkGatewayServers(restServer, services, clusterName, "SPARK_ON_YARN");
        if (CollectionUtils.isNotEmpty(spark2GatewayServers)) {
            targetClusterEndpoints.add(TargetClusterEndpoint.builder()
                    .clusterId(clusterName)
                    .targetServerId(targetServerId)
                    .name(ClusterEndpointType.SPARK2_GATEWAY.name().toLowerCase())
                    .endpointValues(spark2GatewayServers)
                    .build());
        }
        List<String> spark3GatewayServers = getSparkGatewayServers(restServer, services, clusterName, "SPARK3_ON_YARN");
        if (CollectionUtils.isNotEmpty(spark3GatewayServers)) {
            targetClusterEndpoints.add(TargetClusterEndpoint.builder()
                    .clusterId(clusterName)
                    .targetServerId(targetServerId)
                    .name(ClusterEndpointType.SPARK3_GATEWAY.name().toLowerCase())
                    .endpointValues(spark3GatewayServers)
                    .build());
        }

        // May add zero, two or four Hive endpoints depending on whether HiveServer2 exists and on
        // its transport mode.
        targetClusterEndpoints.addAll(getHiveJdbcEndpoints(restServer, services, clusterName, targetCluster.getTargetServerId(), zkQuorum));

        // Each ClusterEndpointType is used at most once in the new list, so names are unique
        // there; Collectors.toMap throws IllegalStateException if a name repeats, which also
        // applies to the scanned endpoints on the next line.
        Map<String, TargetClusterEndpoint> newEndpointMap = targetClusterEndpoints.stream().collect(Collectors.toMap(TargetClusterEndpoint::getName, item -> item));
        Map<String, TargetClusterEndpoint> scannedEndpointMap = targetCluster.getTargetClusterEndpoints().stream().collect(Collectors.toMap(TargetClusterEndpoint::getName, item -> item));
        // New records replace scanned ones with the same name, and scanned names not rediscovered
        // here are kept; e.g. scanned {namenode, custom} plus new {namenode, resourcemanager}
        // saves the new namenode, resourcemanager and the old custom.
        scannedEndpointMap.putAll(newEndpointMap);
        // Flushes inside the surrounding transaction so the writes reach the database before the
        // method returns.
        targetClusterEndpointRepository.saveAllAndFlush(scannedEndpointMap.values());
    }

    /**
     * Unlike YARN and Hive, several NameNode roles are accepted: only running roles are considered
     * and the first one is used, with its namenode_port (fallback 8020), giving a value like
     * "host:8020".
     */
    private TargetClusterEndpoint getHdfsEndpoint(RestServer restServer, List<ServicesResponse.Service> services, String clusterName, Long targetServerId) {
        ServiceRoleInfo nnRoleInfo = getServiceRoleInfo(restServer, "HDFS", "NAMENODE", services, clusterName);
        // A null result from getServiceRoleInfo is treated as the HDFS service or NameNode role
        // type being absent.
        if (nnRoleInfo == null) {
            throw new ApiException("No HDFS service details got via CM API");
        }

        if (nnRoleInfo.getRoles().isEmpty()) {
            throw new ApiException("No role found for type: NAMENODE");
        }

        // If roles exist but none passes filterUpAndRunning, the orElseThrow below raises a "No
        // running" ApiException instead.
        return filterUpAndRunning(nnRoleInfo.getRoles()).
                findFirst().map(role ->
                {
                    String nnRoleName = role.getName();
                    String nnHostname = getRoleHostname(role);
                    LOGGER.debug("NameNode role name: {} host: {}", nnRoleName, nnHostname);
                    String nnPortValue = pcCmClient.getRoleConfigValue(restServer, clusterName, nnRoleInfo.getServiceName(), nnRoleName, NN_PORT_PROPERTY_NAME, NN_PORT_DEFAULT_VALUE).toString();
                    String hdfsEndpoint = nnHostname + ":" + nnPortValue;
                    LOGGER.debug("Hdfs endpoint: {}", hdfsEndpoint);
                    return TargetClusterEndpoint.builder().clusterId(clusterName).targetServerId(targetServerId).name(ClusterEndpointType.NAMENODE.name().toLowerCase()).endpointValues(Collections.singletonList(hdfsEndpoint)).build();
                })
                .orElseThrow(() -> new ApiException("No running HDFS service details got via CM API"));
    }

    /**
     * Exactly one ResourceManager role is required and its run state is not checked; two or more
     * roles raise ValidationException, which aborts the whole populate run.
     */
    private TargetClusterEndpoint getYarnEndpoint(RestServer restServer, List<ServicesResponse.Service> services, String clusterName, Long targetServerId) {
        ServiceRoleInfo rmRoleInfo = getServiceRoleInfo(restServer, "YARN", "RESOURCEMANAGER", services, clusterName);
        if (rmRoleInfo == null) {
            throw new ApiException("No YARN service details got via CM API");
        }

        if (rmRoleInfo.getRoles().isEmpty()) {
            throw new ApiException("No role found for type: RESOURCEMANAGER");
        }

        if (rmRoleInfo.getRoles().size() == 1) {
            RolesResponse.Role role = rmRoleInfo.getRoles().get(0);
            String rmRoleName = role.getName();
            String rmHostname = getRoleHostname(role);
            LOGGER.debug("ResourceManager role name: {} host: {}", rmRoleName, rmHostname);
            // The port comes from the yarn_resourcemanager_address role setting, falling back to
            // 8032, so one RM on host rm1 gives "rm1:8032".
            String rmPortValue = pcCmClient.getRoleConfigValue(restServer, clusterName, rmRoleInfo.getServiceName(), rmRoleName, RM_PORT_PROPERTY_NAME, RM_PORT_DEFAULT_VALUE).toString();
            String yarnEndpoint = rmHostname + ":" + rmPortValue;
            LOGGER.debug("Yarn endpoint: " + yarnEndpoint);
            return TargetClusterEndpoint.builder().clusterId(clusterName).targetServerId(targetServerId).name(ClusterEndpointType.RESOURCEMANAGER.name().toLowerCase()).endpointValues(Collections.singletonList(yarnEndpoint)).build();
        } else {
            throw new ValidationException("ResourceManager HA is not supported yet");
        }
    }

    /**
     * Hive is optional: a missing service or an empty role list returns an empty list with only a
     * log line, but more than one HiveServer2 role throws ValidationException.
     */
    private List<TargetClusterEndpoint> getHiveJdbcEndpoints(RestServer restServer, List<ServicesResponse.Service> services, String clusterName,
                                                            Long targetServerId, String zkQuorum) {
        ServiceRoleInfo hs2RoleInfo = getServiceRoleInfo(restServer, "HIVE_ON_TEZ", "HIVESERVER2", services, clusterName);

        List<TargetClusterEndpoint> targetClusterEndpoints = new ArrayList<>();
        if (hs2RoleInfo == null) {
            LOGGER.warn("No Hive2 service details got via CM API");
            return targetClusterEndpoints;
        }

        if (hs2RoleInfo.getRoles().isEmpty()) {
            LOGGER.debug("No role found for type: HIVESERVER2");
            return targetClusterEndpoints;
        }

        if (hs2RoleInfo.getRoles().size() == 1) {
            RolesResponse.Role role = hs2RoleInfo.getRoles().get(0);
            String hs2RoleName = role.getName();
            String hs2Hostname = getRoleHostname(role);

            String modeValue = pcCmClient.getRoleConfigValue(restServer, clusterName, hs2RoleInfo.getServiceName(),
                    hs2RoleName, HIVE_TRANSPORT_MODE_PROPERTY_NAME, HIVE_TRANSPORT_MODE_DEFAULT_VALUE).toString();
            // "http" enables only the HTTP pair, "binary" only the binary pair, "all" both; any
            // other value matches neither flag, so no Hive endpoints are built.
            boolean httpMode = modeValue.equals("http") || modeValue.equals("all");
            boolean binaryMode = modeValue.equals("binary") || modeValue.equals("all");

            // SSL and the ZooKeeper namespace are service-level settings read once and shared by
            // all Hive JDBC strings built below.
            boolean isSsl = Boolean.parseBoolean(pcCmClient.getServiceConfigValue(restServer, clusterName,
                    hs2RoleInfo.getServiceName(), HIVE_SSL_PROPERTY_NAME, HIVE_SSL_DEFAULT_VALUE).toString());
            String zkNsValue = pcCmClient.getServiceConfigValue(restServer, clusterName, hs2RoleInfo.getServiceName(),
                            HIVE_ZK_NAMESPACE_PROPERTY_NAME, HIVE_ZK_NAMESPACE_DEFAULT_VALUE).toString();
            if (httpMode) {
                // The HTTP path is not a plain setting; it is pulled from the safety valve XML and
                // falls back to "cliservice".
                String httpPath = getHiveHttpPathPropertyValue(restServer, clusterName, hs2RoleInfo.getServiceName());
                String directHttpPortValue = pcCmClient.getRoleConfigValue(restServer, clusterName, hs2RoleInfo.getServiceName(),
                        hs2RoleName, HIVE_HTTP_PORT_PROPERTY_NAME, HIVE_HTTP_PORT_DEFAULT_VALUE).toString();
                targetClusterEndpoints.add(
                        TargetClusterEndpoint.builder()
                                .clusterId(clusterName)
                                .targetServerId(targetServerId)
                                .name(ClusterEndpointType.HIVE2_JDBC_DIRECT_HTTP.name().toLowerCase())
                                .endpointValues(Collections.singletonList(
                                        getHiveDirectJdbcString(hs2Hostname, directHttpPortValue, httpPath, isSsl))).build());
                targetClusterEndpoints.add(
                        TargetClusterEndpoint.builder()
                                .clusterId(clusterName)
                                .targetServerId(targetServerId)
                                .name(ClusterEndpointType.HIVE2_JDBC_ZK_HTTP.name().toLowerCase())
                                .endpointValues(Collections.singletonList(
                                        getHiveZkJdbcString(zkQuorum, zkNsValue, httpPath, isSsl))).build());
            }

            // Binary strings pass a null httpPath, so addJdbcMode adds no transport part and the
            // URL ends after the database or namespace, plus ";ssl=true" when SSL is on.
            if (binaryMode) {
                String directBinaryPortValue = pcCmClient.getRoleConfigValue(restServer, clusterName, hs2RoleInfo.getServiceName(),
                        hs2RoleName, HIVE_BINARY_PORT_PROPERTY_NAME, HIVE_BINARY_PORT_DEFAULT_VALUE).toString();
                targetClusterEndpoints.add(
                        TargetClusterEndpoint.builder()
                                .clusterId(clusterName)
                                .targetServerId(targetServerId)
                                .name(ClusterEndpointType.HIVE2_JDBC_DIRECT_BINARY.name().toLowerCase())
                                .endpointValues(Collections.singletonList(
                                        getHiveDirectJdbcString(hs2Hostname, directBinaryPortValue, null, isSsl))).build());
                targetClusterEndpoints.add(
                        TargetClusterEndpoint.builder()
                                .clusterId(clusterName)
                                .targetServerId(targetServerId)
                                .name(ClusterEndpointType.HIVE2_JDBC_ZK_BINARY.name().toLowerCase())
                                .endpointValues(Collections.singletonList(
                                        getHiveZkJdbcString(zkQuorum, zkNsValue, null, isSsl))).build());
            }
        } else {
            throw new ValidationException("HiveServer2 HA is not supported yet");
        }

        return targetClusterEndpoints;
    }

    /**
     * Every SERVER role is included regardless of run state, each mapped to its hostname and
     * clientPort (fallback 2181). Because the map is keyed by hostname, two roles on one host make
     * Collectors.toMap throw IllegalStateException.
     */
    private Map<String, String> getZKServers(RestServer restServer, List<ServicesResponse.Service> services, String clusterName) {
        ServiceRoleInfo zkRoleInfo = getServiceRoleInfo(restServer, "ZOOKEEPER", "SERVER", services, clusterName);
        if (zkRoleInfo == null) {
            throw new ApiException("No ZooKeeper service details got via CM API");
        }

        if (zkRoleInfo.getRoles().isEmpty()) {
            throw new ApiException("No role found for type: SERVER");
        }

        return zkRoleInfo.getRoles().stream().map(zkRole -> {
                    String zkHostName = getRoleHostname(zkRole);
                    String zkPort = pcCmClient.getRoleConfigValue(restServer, clusterName, zkRoleInfo.getServiceName(), zkRole.getName(), ZK_PORT_PROPERTY_NAME, ZK_PORT_DEFAULT_VALUE).toString();
                    return new AbstractMap.SimpleEntry<>(zkHostName, zkPort);
                }).
                collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue));
    }


    /**
     * Joins "host:port" pairs with commas in the map's iteration order; the map is never empty
     * here because getZKServers throws on an empty role list.
     */
    private String getZkQuorum(Map<String, String> zkServers) {
        return zkServers.entrySet().stream().map(stringStringEntry -> stringStringEntry.getKey() + ":"
                + stringStringEntry.getValue()).collect(Collectors.joining(","));
    }

    /**
     * Returns the hostnames of all GATEWAY roles of the given service type, without a run-state
     * filter, or an empty list when the service or its roles are absent.
     */
    private List<String> getSparkGatewayServers(RestServer restServer, List<ServicesResponse.Service> services, String clusterName, String serviceType) {
        ServiceRoleInfo sparkRoleInfo = getServiceRoleInfo(restServer, serviceType, "GATEWAY", services, clusterName);
        if (sparkRoleInfo != null && !sparkRoleInfo.getRoles().isEmpty()) {
            return sparkRoleInfo.getRoles().stream().map(this::getRoleHostname).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Starts from the "cliservice" default and overrides it only when the safety valve is
     * non-empty and contains a property with the HTTP path name.
     */
    private String getHiveHttpPathPropertyValue(RestServer restServer, String clusterName, String hive2ServiceName) {
        String httpPath = HIVE_HTTP_PATH_DEFAULT_VALUE;
        // The empty-string fallback means an unset safety valve skips parsing entirely and keeps
        // the default path.
        String hiveSafetyValveValue = pcCmClient.getServiceConfigValue(restServer, clusterName,
                hive2ServiceName, HIVE_SAFETY_VALVE_DEFAULT_VALUE, "").toString();
        if (!hiveSafetyValveValue.isEmpty()) {

            try {
                // It's an array that needs to be wrapped with an appropriate xml tag.
                hiveSafetyValveValue = "<properties>" + hiveSafetyValveValue + "</properties>";
                // Lazy creation under the class lock ensures only one JAXBContext and Unmarshaller
                // are built even when several threads reach this point at once.
                synchronized (PcTargetClusterEndpointService.class) {
                    if (SAFETY_VALVE_UNMARSHALLER == null) {
                        SAFETY_VALVE_UNMARSHALLER = JAXBContext.newInstance(Properties.class).createUnmarshaller();
                    }
                }
                // DTDs and external entities are disabled for the cluster-provided XML
                XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
                xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(new StringReader(hiveSafetyValveValue));
                Properties safetyValueProperties;
                // The shared unmarshaller is used under the same class lock as its creation, so
                // concurrent callers parse one at a time.
                synchronized (PcTargetClusterEndpointService.class) {
                    safetyValueProperties = (Properties) SAFETY_VALVE_UNMARSHALLER.unmarshal(xmlStreamReader);
                }
                // A wrapper with no property elements leaves the list null, which is treated as
                // empty so the default path is kept.
                Optional<Property> httpPathProperty = Optional.ofNullable(safetyValueProperties.getProperty())
                        .orElse(Collections.emptyList()).stream()
                        .filter(property -> property.getName().equals(HIVE_HTTP_PATH_PROPERTY_NAME))
                        .findAny();

                // Only a matching entry changes the path; otherwise "cliservice" is returned.
                if (httpPathProperty.isPresent()) {
                    httpPath = httpPathProperty.get().getValue();
                }

            } catch (JAXBException | XMLStreamException e) {
                // A parse failure logs the full wrapped XML and rethrows as ApiException, which
                // aborts populateAdditionalEndpoints before anything is saved.
                LOGGER.error("Error during parsing Hive2 safety valve: " + hiveSafetyValveValue);
                throw new ApiException("Error during parsing Hive2 safety valve", e);
            }
        }
        return httpPath;
    }


    private String getHiveDirectJdbcString(String hiveHost, String hivePort, String httpPath, boolean isSsl) {
        StringBuilder sb = new StringBuilder(HIVE_JDBC_PREFIX);
        sb.append(hiveHost).append(":").append(hivePort).append("/").append(HIVE_DEFAULT_DB);
        addJdbcMode(sb, httpPath);
        addJdbcSsl(sb, isSsl);
        return sb.toString();
    }

    /**
     * Uses the comma-joined ZooKeeper quorum in place of a single host, so the JDBC driver
     * discovers HiveServer2 under the given namespace.
     */
    private String getHiveZkJdbcString(String zkQuorum, String namespace, String httpPath, boolean isSsl) {
        StringBuilder sb = new StringBuilder(HIVE_JDBC_PREFIX);
        sb.append(zkQuorum).append("/").append(HIVE_DEFAULT_DB).append(";serviceDiscoveryMode=zooKeeper")
                .append(";zooKeeperNamespace=").append(namespace);
        addJdbcMode(sb, httpPath);
        addJdbcSsl(sb, isSsl);
        return sb.toString();
    }

    /**
     * A null httpPath marks binary transport and adds nothing; otherwise appends
     * ";transportMode=http;httpPath=<path>".
     */
    private void addJdbcMode(StringBuilder sb, String httpPath) {
        if (httpPath != null) {
            sb.append(";transportMode=http").append(";httpPath=").append(httpPath);
        }
    }

    /**
     * Appends ";ssl=true" only when SSL is on, so the URL has no ssl parameter at all otherwise.
     */
    private void addJdbcSsl(StringBuilder sb, boolean isSsl) {
        if (isSsl) {
            sb.append(";ssl=true");
        }
    }

    /**
     * Field access makes JAXB bind the name and value child elements of each property element
     * directly to these fields.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement(name = "property")
    @Data
    private static class Property {
        private String name;
        private String value;
    }

    /**
     * Root type for the synthetic properties wrapper; the list field is named property so each
     * repeated property child element becomes one entry.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlRootElement(name = "properties")
    @Data
    private static class Properties {
        private List<Property> property;
    }
}
