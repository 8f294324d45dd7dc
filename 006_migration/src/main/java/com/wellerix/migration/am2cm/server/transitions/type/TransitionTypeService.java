/*
 * Reads transition types and builds them from a plugin definition. Creation maps each
 * TransitionTypeDefinition to a TransitionType row and flushes those rows. It then hands the same
 * definitions, with the plugin's source and target clusters, to the two cluster definition
 * services, since the type rows themselves store neither cluster type list. The version check
 * loads a type by id and requires an enabled source cluster definition matching the given version.
 */
package com.wellerix.migration.am2cm.server.transitions.type;

import com.wellerix.migration.am2cm.server.plugins.definitions.PluginDefinition;
import com.wellerix.migration.am2cm.server.transitions.type.source_cluster.InvalidTransitionTypeSourceClusterException;
import com.wellerix.migration.am2cm.server.transitions.type.source_cluster.TransitionTypeSourceClusterDefinitionService;
import com.wellerix.migration.am2cm.server.transitions.type.target_cluster.TransitionTypeTargetClusterDefinitionService;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class TransitionTypeService {

  private final TransitionTypeRepository transitionTypeRepository;
  private final TransitionTypeSourceClusterDefinitionService transitionTypeSourceClusterDefinitionService;
  private final TransitionTypeTargetClusterDefinitionService transitionTypeTargetClusterDefinitionService;

  public TransitionTypeService(TransitionTypeRepository transitionTypeRepository,
                               TransitionTypeSourceClusterDefinitionService transitionTypeSourceClusterDefinitionService,
                               TransitionTypeTargetClusterDefinitionService transitionTypeTargetClusterDefinitionService) {
    this.transitionTypeRepository = transitionTypeRepository;
    this.transitionTypeSourceClusterDefinitionService = transitionTypeSourceClusterDefinitionService;
    this.transitionTypeTargetClusterDefinitionService = transitionTypeTargetClusterDefinitionService;
  }

  @Transactional(readOnly = true)
  public List<TransitionType> getTransitionTypes() {
    return transitionTypeRepository.findAll();
  }

  /**
   * A null id fails at once with IllegalArgumentException and an unknown id with
   * TransitionTypeNotFoundException. When called from the version check below, it runs inside that
   * method's read-only transaction.
   */
  public TransitionType getTransitionType(TransitionTypes id) {
    if (id == null) {
      throw new IllegalArgumentException("id must be specified");
    }
    return transitionTypeRepository.findById(id).orElseThrow(() -> new TransitionTypeNotFoundException(id));
  }

  @Transactional(readOnly = true)
  public void checkTransitionTypeAndCurrentVersion(TransitionTypes transitionTypeId, String sourceVersion) {
    TransitionType transitionType = getTransitionType(transitionTypeId);

    // A type with a null or empty source cluster list accepts no version, so it fails here with
    // the same exception as a failed match.
    if (CollectionUtils.isEmpty(transitionType.getSourceClusterDefinitions())) {
      throw new InvalidTransitionTypeSourceClusterException(transitionType, sourceVersion);
    }

    // Passes only if some definition is enabled and its cluster type equals sourceVersion ignoring
    // case; for example, version "abc" matches cluster type "ABC", but a disabled match still
    // throws. The found definition is discarded, so only the throw matters.
    transitionType.getSourceClusterDefinitions().stream()
            .filter(definition -> StringUtils.equalsIgnoreCase(definition.getClusterType(), sourceVersion)
                    && definition.isEnabled())
            .findFirst()
            .orElseThrow(() -> new InvalidTransitionTypeSourceClusterException(transitionType, sourceVersion));
  }

  @Transactional
  public List<TransitionType> createTransitionTypes(String transitionPluginId, PluginDefinition pluginDefinition) {
    List<TransitionTypeDefinition> transitionTypeDefinitions = pluginDefinition.getTransitionTypes();

    // Each definition's type string is resolved through TransitionTypes.getTransitionType to
    // become the row id. The plugin's transition type list must be non-null for the stream.
    // Flushing pushes the inserts to the database before the cluster services run in this same
    // transaction.
    transitionTypeRepository.saveAllAndFlush(transitionTypeDefinitions.stream()
            .map(transitionTypeDefinition -> TransitionType.builder()
                    .name(transitionTypeDefinition.getName())
                    .id(TransitionTypes.getTransitionType(transitionTypeDefinition.getType()))
                    .transitionPluginId(transitionPluginId)
                    .description(transitionTypeDefinition.getDescription())
                    .fontColor(transitionTypeDefinition.getFontColor())
                    .bgColor(transitionTypeDefinition.getBgColor())
                    .svgIcon(transitionTypeDefinition.getSvgIcon())
            .build())
            .collect(Collectors.toList()));

    // Both cluster services receive the full definition list together with the plugin's declared
    // cluster lists, so the source and target links come from sourceClusterTypes and
    // targetClusterTypes.
    transitionTypeSourceClusterDefinitionService.createTransitionTypeSourceClusterDefinitions(transitionTypeDefinitions,
            pluginDefinition.getSourceClusters());

    transitionTypeTargetClusterDefinitionService.createTransitionTypeTargetClusterDefinitions(transitionTypeDefinitions,
            pluginDefinition.getTargetClusters());

    // Returns every stored transition type, including those belonging to other plugins, not only
    // the ones just created.
    return transitionTypeRepository.findAll();
  }

  /**
   * Delegates to the derived IN query on transitionPluginId, so types whose plugin id is not in
   * the list are left out.
   */
  @Transactional
  public List<TransitionType> getTransitionTypeByPluginIds(List<String> pluginIds) {
    return transitionTypeRepository.findTransitionTypeByTransitionPluginIdIn(pluginIds);
  }
}
