/*
 * Keeps the stored cluster types in line with the cluster definitions and serves them to callers.
 * loadClusterTypes upserts each defined type, merging stored server instances with the defined
 * ones. It then disables the target user settings and creates setting definitions from each saved
 * type's settings definition path. The lookups accept an enum id or a string and turn unknown
 * values into ClusterTypeNotFoundException. A separate check compares a type id with a source
 * version string.
 */
package com.wellerix.migration.cma.master.core.clusters.types;

import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinition;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinitionNotFoundException;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClusterDefinitionReader;
import com.wellerix.migration.cma.master.commons.clusters.definitions.ClustersDefinition;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterType;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.servers.ServerInstanceDefinition;
import com.wellerix.migration.cma.master.commons.domain.targets.TargetServerDefinition;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.core.clusters.settings.ManagedClusterUserSettingDefinitionService;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ClusterTypeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterTypeService.class);

    private final ClusterTypeRepository clusterTypeRepository;

    private final ClusterDefinitionReader clusterDefinitionReader;

    private final ManagedClusterUserSettingDefinitionService managedClusterUserSettingDefinitionService;

    /**
     * Runs in one transaction, so a missing cluster definition thrown during the settings step
     * also rolls back the saved types. Types that are stored but no longer defined are neither
     * removed nor updated.
     */
    @Transactional
    public void loadClusterTypes() {
        ClustersDefinition clustersDefinition = clusterDefinitionReader.getClustersDefinition();
        List<ClusterType> clusterTypes = clusterTypeRepository.saveAllAndFlush(clustersDefinition.getClusterTypes().stream()
                .map(clusterTypeDefinition -> {
                    Optional<ClusterType> optionalClusterType = clusterTypeRepository.findById(clusterTypeDefinition.getType());

                    // Keep the already stored server instances and add the ones from the definition
                    Set<ServerInstanceDefinition> serverInstanceDefinitions = new HashSet<>();
                    // Duplicates between stored and defined instances collapse according to
                    // ServerInstanceDefinition's equals and hashCode.
                    optionalClusterType.ifPresent(type -> serverInstanceDefinitions.addAll(type.getServerInstanceDefinitions()));

                    TargetServerDefinition serverDefinition = clusterTypeDefinition.getServer();
                    // A type with no server, or a server with no instances, adds nothing, which
                    // leaves only the stored instances.
                    if (serverDefinition != null && serverDefinition.getInstances() != null) {
                        serverInstanceDefinitions.addAll(serverDefinition.getInstances());
                    }

                    // Reusing the stored entity keeps its identity. Every field below is
                    // overwritten from the definition, and the instance set is replaced by the
                    // merged set.
                    ClusterType clusterType = optionalClusterType
                            .orElse(ClusterType.builder()
                                    .type(clusterTypeDefinition.getType())
                                    .build());
                    clusterType.setName(clusterTypeDefinition.getName());
                    clusterType.setShortName(clusterTypeDefinition.getShortName());
                    clusterType.setSvgIcon(clusterTypeDefinition.getSvgIcon());
                    clusterType.setConfigureSsh(clusterTypeDefinition.isConfigureSsh());
                    clusterType.setAutoConfigureSsh(clusterTypeDefinition.isAutoConfigureSsh());
                    clusterType.setDefaultSshPort(clusterTypeDefinition.getDefaultSshPort());
                    clusterType.setDefaultSshUser(clusterTypeDefinition.getDefaultSshUser());
                    clusterType.setClassId(clusterTypeDefinition.getClassId());
                    clusterType.setServer(serverDefinition);
                    clusterType.setHosts(clusterTypeDefinition.getHosts());
                    clusterType.setClusterCreationDefinitions(clusterTypeDefinition.getConfigureCluster());
                    clusterType.setServerCreationDefinitions(clusterTypeDefinition.getConfigureServer());
                    clusterType.setServerInstanceDefinitions(serverInstanceDefinitions);

                    return clusterType;
                })
                .toList());

        LOGGER.info("Loading managed cluster user definitions");
        // Runs once, before the per-type loop, so setting definitions are created only after the
        // disable, and only for the types returned by the save.
        managedClusterUserSettingDefinitionService.disableTargetUserSettings();
        // Every saved type needs a matching cluster definition; otherwise
        // ClusterDefinitionNotFoundException stops the load.
        clusterTypes.stream()
            .map(ClusterType::getType)
            .map(clusterTypeId -> getClusterDefinition(clustersDefinition, clusterTypeId))
            .map(ClusterDefinition::getSettingsDefinitionPath)
            .forEach(managedClusterUserSettingDefinitionService::createUserSettingDefinitions);
    }

    /**
     * Returns the first definition whose clusterType string names the given constant.
     * ClusterTypeId.valueOf throws IllegalArgumentException for an unknown type string in any
     * definition checked before the match.
     */
    private ClusterDefinition getClusterDefinition(ClustersDefinition targetsDefinition, ClusterTypeId clusterTypeId) {
        return targetsDefinition.getClusterDefinitions()
                .stream()
                .filter(definition -> ClusterTypeId.valueOf(definition.getClusterType()) == clusterTypeId)
                .findFirst()
                .orElseThrow(() -> new ClusterDefinitionNotFoundException(clusterTypeId));
    }

    @Transactional(readOnly = true)
    public List<ClusterType> getClusterTypes() {
        return clusterTypeRepository.findAllByOrderByName();
    }

    @Transactional(readOnly = true)
    public ClusterType getClusterType(ClusterTypeId type) {
        return getClusterTypeInternal(type);
    }

    /**
     * valueOf is case-sensitive, so a string that differs from a constant name only in case is
     * reported as not found. A null string throws NullPointerException from valueOf, which is not
     * caught here.
     */
    @Transactional(readOnly = true)
    public ClusterType getClusterType(String type) {
        try {
            return getClusterTypeInternal(ClusterTypeId.valueOf(type));
        } catch (IllegalArgumentException e) {
            LOGGER.error("An error occurred while getting the cluster type! clusterType={}", type);

            throw new ClusterTypeNotFoundException(type);
        }
    }

    /**
     * Shared by both public lookups; a missing row becomes ClusterTypeNotFoundException carrying
     * the enum name.
     */
    private ClusterType getClusterTypeInternal(ClusterTypeId type) {
        return clusterTypeRepository.findById(type)
                .orElseThrow(() -> new ClusterTypeNotFoundException(type));
    }

    /**
     * A null id is rejected first; otherwise the check passes only when sourceVersion equals the
     * id's name with case ignored, for example the constant name written in lower case. A null
     * sourceVersion never matches, because equalsIgnoreCase returns false when only one side is
     * null.
     */
    @Transactional(readOnly = true)
    public void checkSourceClusterTypeAndCurrentVersion(ClusterTypeId clusterTypeId, String sourceVersion) {
        if (clusterTypeId == null) {
            throw new IllegalArgumentException("clusterTypeId must be specified");
        }

        if (!StringUtils.equalsIgnoreCase(clusterTypeId.name(), sourceVersion)) {
            throw new ValidationException("The selected source type: %s and the given server type: %s does not match"
                    .formatted(clusterTypeId, sourceVersion));
        }
    }
}
