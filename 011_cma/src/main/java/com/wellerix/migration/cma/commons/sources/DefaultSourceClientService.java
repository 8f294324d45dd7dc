/*
 * Routes source-cluster queries to the one concrete client that supports a given source type. It
 * also offers static probes that find the exact type, the cluster names or the server runtime
 * version for a broad class of source. The constructor picks the delegate once, and each interface
 * method the class overrides forwards to it unchanged. The static methods instead build fresh HDP,
 * CDH5, CDH6 or CDP clients on every call and try CDH5 before CDH6. Any failure whose message
 * contains "HTTP 406" becomes a WrongSourceTypeSelectedException.
 */
package com.wellerix.migration.cma.commons.sources;

import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.sources.clients.DefaultCDH5SourceClientService;
import com.wellerix.migration.cma.commons.sources.clients.DefaultCDH6SourceClientService;
import com.wellerix.migration.cma.commons.sources.clients.DefaultCDPSourceClientService;
import com.wellerix.migration.cma.commons.sources.clients.DefaultHDPSourceClientService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DefaultSourceClientService implements SourceClientService {
    @Getter
    private final SourceTypeId sourceTypeId;
    /**
     * Chosen in the constructor and never null afterwards, because the lookup throws instead of
     * returning nothing.
     */
    private final SourceClientService defaultSourceClientService;

    /**
     * Fails with InvalidSourceTypeIdException when no client lists sourceTypeId, so every
     * constructed instance has a delegate.
     */
    public DefaultSourceClientService(SourceTypeId sourceTypeId) {
        this.sourceTypeId = sourceTypeId;
        this.defaultSourceClientService = getDefaultSourceClientService(sourceTypeId);
    }

    private SourceClientService getDefaultSourceClientService(SourceTypeId sourceTypeId) {
        // Builds all four clients and keeps the first one, in HDP, CDH6, CDH5, CDP order, whose
        // supported-id set contains sourceTypeId. A client returning a null set counts as
        // supporting nothing. If two clients listed the same id, the earlier one in this order
        // would win.
        return Stream.of(
                        new DefaultHDPSourceClientService(),
                        new DefaultCDH6SourceClientService(),
                        new DefaultCDH5SourceClientService(),
                        new DefaultCDPSourceClientService()
                )
                .filter(client -> Optional.ofNullable(client.getSupportedSourceIds()).orElse(Collections.emptySet()).contains(sourceTypeId))
                .findFirst()
                .orElseThrow(() -> new InvalidSourceTypeIdException(sourceTypeId));
    }

    @Override
    public Set<String> getSourceClusterNames(SourceServer sourceServer) {
        // Like every override below, this passes its arguments straight to the delegate and
        // returns the delegate's result or exception untouched.
        return defaultSourceClientService.getSourceClusterNames(sourceServer);
    }

    @Override
    public Set<String> getSourceClusterHostNames(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getSourceClusterHostNames(sourceServer, clusterId);
    }

    @Override
    public String getSourceVersion(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getSourceVersion(sourceServer, clusterId);
    }

    @Override
    public String getCurrentVersion(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getCurrentVersion(sourceServer, clusterId);
    }

    @Override
    public String getRuntimeVersion(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getRuntimeVersion(sourceServer, clusterId);
    }

    @Override
    public Set<ClusterServiceInfo> getClusterServices(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getClusterServices(sourceServer, clusterId);
    }

    @Override
    public List<String> getServiceComponentHosts(SourceServer sourceServer, String clusterId, String serviceName, String componentName) {
        return defaultSourceClientService.getServiceComponentHosts(sourceServer, clusterId, serviceName, componentName);
    }


    @Override
    public Object getConfigValue(SourceServer sourceServer, String clusterId, String configPathKey) {
        return defaultSourceClientService.getConfigValue(sourceServer, clusterId, configPathKey);
    }

    @Override
    public String getServerRuntimeVersion(SourceServer sourceServer) {
        return defaultSourceClientService.getServerRuntimeVersion(sourceServer);
    }

    @Override
    public Boolean isClusterKerberized(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.isClusterKerberized(sourceServer, clusterId);
    }

    @Override
    public String getHiveWarehouseDir(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getHiveWarehouseDir(sourceServer, clusterId);
    }

    @Override
    public String getHiveMetastoreDatabasePassword(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getHiveMetastoreDatabasePassword(sourceServer, clusterId);
    }

    @Override
    public String getHBaseRootDir(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getHBaseRootDir(sourceServer, clusterId);
    }

    @Override
    public String getClusterStatus(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getClusterStatus(sourceServer, clusterId);
    }

    @Override
    public SourceTypeId getSourceTypeId(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getSourceTypeId(sourceServer, clusterId);
    }

    /**
     * Asks the client for the chosen class which exact type the cluster is. HDP returns its answer
     * as is, possibly null. CDH and CDP must report a type inside the class, or
     * WrongSourceTypeSelectedException is thrown. Example: with classId CDH, the CDH5 client
     * returns null, the CDH6 client returns CDH6, and the result is CDH6.
     */
    public static SourceTypeId getSourceTypeIdByClassId(SourceServer sourceServer, String clusterId, final SourceTypeClassId classId) {
        SourceTypeId typeId = null;

        try {
            switch (classId) {
                case HDP:
                    typeId = new DefaultHDPSourceClientService().getSourceTypeId(sourceServer, clusterId);
                    break;
                case CDH:
                    typeId = new DefaultCDH5SourceClientService().getSourceTypeId(sourceServer, clusterId);
                    // A null from the CDH5 client hands the question to the CDH6 client.
                    if (typeId == null) {
                        typeId = new DefaultCDH6SourceClientService().getSourceTypeId(sourceServer, clusterId);
                    }
                    // Neither CDH client named a type, so the cluster is reported as not matching
                    // the selected class.
                    if (typeId == null) {
                        throw new WrongSourceTypeSelectedException(classId.name());
                    }
                    // Rejects a non-CDH type coming from a CDH client. The message then carries
                    // both the selected class and the detected type.
                    if (!typeId.equals(SourceTypeId.CDH5) && !typeId.equals(SourceTypeId.CDH6)) {
                        throw new WrongSourceTypeSelectedException(classId.name(), typeId.name());
                    }
                    break;
                case CDP_PVC_BASE:
                    typeId = new DefaultCDPSourceClientService().getSourceTypeId(sourceServer, clusterId);
                    // There is no fallback client here. Any type other than CDP_PVC_BASE is
                    // rejected with both names in the message.
                    if (!typeId.equals(SourceTypeId.CDP_PVC_BASE)) {
                        throw new WrongSourceTypeSelectedException(classId.name(), typeId.name());
                    }
                    break;
                default:
                    // Reached for a class id without a case above. This exception also passes
                    // through the catch below.
                    throw new SourceTypeClassNotFoundException(classId);
            }
        } catch (Exception e) {
            // Every failure in the switch lands here, including the exceptions thrown above. One
            // whose message contains "HTTP 406" becomes a WrongSourceTypeSelectedException naming
            // only the class. A null message or any other text is rethrown unchanged.
            if (StringUtils.contains(e.getMessage(), "HTTP 406")) {
                throw new WrongSourceTypeSelectedException(classId.name());
            }

            throw e;
        }

        return typeId;
    }

    /**
     * Lists cluster names using the client for the class. For CDH, a null or empty set from the
     * CDH5 client leads to asking the CDH6 client, whose answer is returned even if it is empty
     * too.
     */
    public static Set<String> getSourceClusterNames(SourceServer sourceServer, final SourceTypeClassId classId) {
        Set<String> clusterNames = null;

        try {
            switch (classId) {
                case HDP:
                    clusterNames = new DefaultHDPSourceClientService().getSourceClusterNames(sourceServer);
                    break;
                case CDH:
                    clusterNames = new DefaultCDH5SourceClientService().getSourceClusterNames(sourceServer);
                    if (CollectionUtils.isEmpty(clusterNames)) {
                        clusterNames = new DefaultCDH6SourceClientService().getSourceClusterNames(sourceServer);
                    }
                    break;
                case CDP_PVC_BASE:
                    clusterNames = new DefaultCDPSourceClientService().getSourceClusterNames(sourceServer);
                    break;
                default:
                    throw new SourceTypeClassNotFoundException(classId);
            }
        } catch (Exception e) {
            // Same 406 translation as in getSourceTypeIdByClassId.
            if (StringUtils.contains(e.getMessage(), "HTTP 406")) {
                throw new WrongSourceTypeSelectedException(classId.name());
            }

            throw e;
        }

        return clusterNames;
    }

    /**
     * Reads the server-level runtime version, which needs no cluster id. For CDH, a null, empty or
     * whitespace-only CDH5 answer falls back to the CDH6 client.
     */
    public static String getServerRuntimeVersion(SourceServer sourceServer, final SourceTypeClassId classId) {
        String runtimeVersion = null;

        try {
            switch (classId) {
                case HDP:
                    runtimeVersion = new DefaultHDPSourceClientService().getServerRuntimeVersion(sourceServer);
                    break;
                case CDH:
                    runtimeVersion = new DefaultCDH5SourceClientService().getServerRuntimeVersion(sourceServer);
                    if (StringUtils.isBlank(runtimeVersion)) {
                        runtimeVersion = new DefaultCDH6SourceClientService().getServerRuntimeVersion(sourceServer);
                    }
                    break;
                case CDP_PVC_BASE:
                    runtimeVersion = new DefaultCDPSourceClientService().getServerRuntimeVersion(sourceServer);
                    break;
                default:
                    throw new SourceTypeClassNotFoundException(classId);
            }
        } catch (Exception e) {
            if (StringUtils.contains(e.getMessage(), "HTTP 406")) {
                throw new WrongSourceTypeSelectedException(classId.name());
            }

            throw e;
        }

        return runtimeVersion;
    }

    /**
     * getClusterPlatform is not overridden here, so this class returns the interface default
     * rather than the delegate's value.
     */
    @Override
    public String getClusterManagerLink(SourceServer sourceServer, String clusterId) {
        return defaultSourceClientService.getClusterManagerLink(sourceServer, clusterId);
    }

}
