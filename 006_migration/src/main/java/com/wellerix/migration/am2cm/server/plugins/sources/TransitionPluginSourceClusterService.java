/*
 * Turns plugin source cluster definitions into stored rows and reads them back.
 * createPluginSourceClusters fans each definition out into one row per runtime version and copies
 * the definition's shared fields onto every row. The read methods either regroup the rows of one
 * type into a definition or return the rows as they are. The lookups by type and the unfiltered
 * lookup throw an exception on an empty result, so callers never get an empty list from them.
 * getSourceClusterRuntimeVersion builds on getTransitionPluginSourceClustersByType and inherits
 * its exception.
 */
package com.wellerix.migration.am2cm.server.plugins.sources;

import com.wellerix.migration.am2cm.server.plugins.definitions.PluginServerRuntimeRelationDefinition;
import com.wellerix.migration.am2cm.server.plugins.definitions.PluginSourceClusterDefinition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginSourceCluster;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class to manage Plugin Source clusters.
 */
@Service
public class TransitionPluginSourceClusterService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionPluginSourceClusterService.class);

    /**
     * Sole data access point, set once through the constructor that Spring uses for injection.
     */
    private final TransitionPluginSourceClusterRepository transitionPluginSourceClusterRepository;

    public TransitionPluginSourceClusterService(TransitionPluginSourceClusterRepository transitionPluginSourceClusterRepository) {
        this.transitionPluginSourceClusterRepository = transitionPluginSourceClusterRepository;
    }

    /**
     * Creates Plugin Source cluster database objects and returns the result of that creation.
     * @param pluginId             the plugin id string.
     * @param sourceClusterDefinitions list of {@link PluginSourceClusterDefinition} objects
     * @return the saved {@link TransitionPluginSourceCluster} objects
     */
    @Transactional
    public List<TransitionPluginSourceCluster> createPluginSourceClusters(String pluginId,
                                                                    List<PluginSourceClusterDefinition> sourceClusterDefinitions) {
        // Collects saved rows across all definitions in input order; an empty definition list
        // leaves it empty.
        List<TransitionPluginSourceCluster> transitionPluginSourceClusters = new ArrayList<>();
        for (PluginSourceClusterDefinition sourceClusterDefinition : sourceClusterDefinitions) {
            // The definition's type becomes the type of every runtime row built below.
            String pluginSourceClusterId = sourceClusterDefinition.getType();
            String svgIcon = sourceClusterDefinition.getSvgIcon();
            String name = sourceClusterDefinition.getName();
            // The server is read twice, so each definition must carry one; a null server throws
            // NullPointerException and aborts the whole call.
            String serverName = sourceClusterDefinition.getServer().getName();
            String serverSvgIcon = sourceClusterDefinition.getServer().getSvgIcon();
            boolean configureSsh = sourceClusterDefinition.isConfigureSsh();

            //Map to save relations between runtime and server versions
            Map<String, String> serverRuntimeRelations = Optional.ofNullable(sourceClusterDefinition.getServerRuntimeRelations())
                    .orElse(Collections.emptyList())
                    .stream()
                    .collect(Collectors.toMap(
                            PluginServerRuntimeRelationDefinition::getRuntimeVersion,
                            PluginServerRuntimeRelationDefinition::getServerVersion));

            // One row per runtime version is built and saved in a single saveAll batch, so
            // runtimeVersions must be non-null. The relation map above is empty when no relations
            // are given, and two relations with the same runtime version make toMap throw
            // IllegalStateException. serverVersion is null for a runtime with no relation.
            // isDefault is true only where the runtime version equals the default: runtimes 1.0
            // and 2.0 with default 2.0 give false, then true.
            transitionPluginSourceClusters.addAll(
                    transitionPluginSourceClusterRepository.saveAll(
                            sourceClusterDefinition.getRuntimeVersions().stream()
                                    .map(runtimeDefinition -> TransitionPluginSourceCluster.builder()
                                            .type(pluginSourceClusterId)
                                            .runtimeVersion(runtimeDefinition.getVersion())
                                            .runtimeName(runtimeDefinition.getName())
                                            .transitionPluginId(pluginId)
                                            .svgIcon(svgIcon)
                                            .name(name)
                                            .configureSsh(configureSsh)
                                            .serverName(serverName)
                                            .serverSvgIcon(serverSvgIcon)
                                            .serverVersion(serverRuntimeRelations.get(runtimeDefinition.getVersion()))
                                            .isDefault(Objects.equals(runtimeDefinition.getVersion(), sourceClusterDefinition.getDefaultRuntimeVersion()))
                                            .build()
                                    ).collect(Collectors.toList()
                                    )
                    )
            );
        }

        // Under @Transactional, a runtime exception on a later definition rolls back rows already
        // saved for earlier ones.
        return transitionPluginSourceClusters;
    }

    /**
     * Returns the plugin source cluster definition object by type
     * @param pluginSourceClusterType plugin source cluster type
     * @return the found definition
     */
    @Transactional
    public PluginSourceClusterDefinition getPluginSourceClusterDefinition(String pluginSourceClusterType) {
        // All rows of the type are loaded, and their order decides which row supplies the shared
        // fields and the order of the runtime list.
        List<TransitionPluginSourceCluster> sourceClusters = transitionPluginSourceClusterRepository
                .findTransitionPluginSourceClustersByType(pluginSourceClusterType);
        if (CollectionUtils.isNotEmpty(sourceClusters)) {
            // Each row contributes only its runtime version and name, one entry per row.
            List<PluginSourceClusterDefinition.PluginSourceClusterRuntimeDefinition>
                    sourceClusterRuntimeDefinitions = sourceClusters.stream()
                    .map(sourceCluster -> PluginSourceClusterDefinition.PluginSourceClusterRuntimeDefinition
                            .builder()
                            .version(sourceCluster.getRuntimeVersion())
                            .name(sourceCluster.getRuntimeName())
                            .build()
                    ).collect(Collectors.toList());
            // Shared fields come from the first row, because createPluginSourceClusters copies
            // them onto each runtime row; server, relations and default runtime are left unset on
            // the result.
            return PluginSourceClusterDefinition.builder()
                    .type(sourceClusters.get(0).getType())
                    .name(sourceClusters.get(0).getName())
                    .svgIcon(sourceClusters.get(0).getSvgIcon())
                    .configureSsh(sourceClusters.get(0).isConfigureSsh())
                    .runtimeVersions(sourceClusterRuntimeDefinitions)
                    .build();
        } else {
            // An empty result is logged and raised as ApiException, not as the not-found exception
            // used by the lookups below.
            LOGGER.error(String.format("No Source Cluster Type found with type %s", pluginSourceClusterType));
            throw new ApiException(String.format("No Source Cluster Type found with type %s", pluginSourceClusterType));
        }
    }

    /**
     * Checks that the selected Source Cluster type and the given input current version values are the same.
     * If not, an exception is thrown.
     * @param sourceClusterDefinition the given source type
     * @param sourceVersion the source server version
     */
    @Transactional(readOnly = true)
    public void checkSourceClusterTypeAndCurrentVersion(PluginSourceClusterDefinition sourceClusterDefinition,
                                                        String sourceVersion) {
        // Compares the definition type with the given string, ignoring case, so abc matches ABC.
        // Two nulls count as equal; a null against a non-null does not. The database is not read.
        if (!StringUtils.equalsIgnoreCase(sourceClusterDefinition.getType(), sourceVersion)) {
            LOGGER.error(String.format("The selected source type: %s and the given server type: %s does not match",
                    sourceClusterDefinition.getType(), sourceVersion));
            throw new ApiException(String.format("The selected source type: %s and the given server type: %s does not match",
                    sourceClusterDefinition.getType(), sourceVersion));
        }

    }

    /**
     * Retrieve all {@link TransitionPluginSourceCluster} objects.
     * @return the found plugin source cluster objects.
     */
    @Transactional
    public List<TransitionPluginSourceCluster> getAllTransitionPluginSourceCluster() {
        // An empty table raises TransitionPluginSourceClustersNotFoundException, so a non-empty
        // list is the only normal result.
        List<TransitionPluginSourceCluster> clusters = transitionPluginSourceClusterRepository.findAll();
        if(CollectionUtils.isEmpty(clusters)) {
            throw new TransitionPluginSourceClustersNotFoundException();
        }
        return clusters;
    }

    /**
     * Retrieve {@link TransitionPluginSourceCluster} objects by given type.
     * @param type the source cluster type
     * @return the found plugin source cluster objects.
     */
    @Transactional
    public List<TransitionPluginSourceCluster> getTransitionPluginSourceClustersByType(String type) {
        // No row of this type raises the same not-found exception.
        List<TransitionPluginSourceCluster> clusters =
                transitionPluginSourceClusterRepository.findTransitionPluginSourceClustersByType(type);
        if(CollectionUtils.isEmpty(clusters)) {
            throw new TransitionPluginSourceClustersNotFoundException();
        }
        return clusters;
    }

    /**
     * Returns source cluster runtime version by given server version.
     * @param sourceVersion the source cluster version
     * @return the source cluster runtime version
     */
    @Transactional
    public String getSourceClusterRuntimeVersion(String sourceVersion){
        // The parameter is used as the cluster type. An unknown type propagates the not-found
        // exception, and when several rows share the type, the first row's runtime version is
        // returned.
        List<TransitionPluginSourceCluster> pluginSourceCluster = getTransitionPluginSourceClustersByType(sourceVersion);
        return pluginSourceCluster.get(0).getRuntimeVersion();
    }

}
