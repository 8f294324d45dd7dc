/*
 * Manages the transition-level copies of Oozie job properties. It creates them from scanned
 * properties, preferring values already present on the target, serves them to the REST layer,
 * applies user edits, and rewrites them when job definitions are converted. The keyword, by-path
 * and create methods first check the id against the transition in the shared Context; the path
 * listing, the plain listing and the update methods do not. Edits change loaded entities in place
 * inside @Transactional methods and are persisted at commit through JPA dirty checking; only
 * creation calls saveAll.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_properties;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTargetJobProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobProperty;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.OozieTransitionJobPropertyProvider;
import com.wellerix.migration.cma.commons.transitions.configuration.oozie.job_properties.UpdatedOozieJobProperty;
import com.wellerix.migration.cma.core.sources.scan.workload.oozie.properties.OozieJobPropertyRepository;
import com.wellerix.migration.cma.core.targets.datasets.workload.oozie.OozieTargetJobPropertyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieTransitionJobPropertyService
  implements OozieTransitionJobPropertyProvider {

  private static final Logger LOGGER =
    LoggerFactory.getLogger(OozieTransitionJobPropertyService.class);

  private final OozieTransitionJobPropertyRepository oozieTransitionJobPropertyRepository;
  /**
   * Supplies properties already present on the target; these take precedence during creation and
   * block overwrites in updatePropertiesWithNoPreExistingTargetValue.
   */
  private final OozieTargetJobPropertyService oozieTargetJobPropertyService;
  /**
   * Generic repository queried by source server and cluster for the keyword, by-path and original
   * name node lookups.
   */
  private final OozieJobPropertyRepository<OozieJobProperty> oozieJobPropertyRepository;
  private final Context context;

  public OozieTransitionJobPropertyService(
    OozieTransitionJobPropertyRepository oozieTransitionJobPropertyRepository,
    OozieTargetJobPropertyService oozieTargetJobPropertyService,
    OozieJobPropertyRepository<OozieJobProperty> oozieJobPropertyRepository, Context context) {
    this.oozieTransitionJobPropertyRepository = oozieTransitionJobPropertyRepository;
    this.oozieTargetJobPropertyService = oozieTargetJobPropertyService;
    this.oozieJobPropertyRepository = oozieJobPropertyRepository;
    this.context = context;
  }

  @Transactional
  public List<OozieJobProperty> getTransitionJobProperties(Long transitionId, String keyword) {
    Transition transition = getTransitionFromContext(transitionId);

    // isBlank covers null, empty and whitespace-only keywords; all of them list every
    // transition-related property instead of running a search.
    if (StringUtils.isBlank(keyword)) {
      return oozieJobPropertyRepository.findAllTransitionRelatedProperty(
        transition.getSourceServerId(), transition.getSourceClusterId(), transitionId);
    }

    return oozieJobPropertyRepository.search(transition.getSourceServerId(),
      transition.getSourceClusterId(), transitionId, keyword);
  }

  @Transactional
  public List<OozieJobProperty> getPropertiesByPath(Long transitionId, String path) {
    Transition transition = getTransitionFromContext(transitionId);
    return oozieJobPropertyRepository.findAllTransitionRelatedPropertyByPath(
      transition.getSourceServerId(), transition.getSourceClusterId(), transitionId, path);
  }

  @Transactional
  public List<String> getTransitionPropertyPaths(Long transitionId) {
    // Paths come in repository order, with duplicates removed at their first occurrence; no
    // Context check is made here.
    return oozieTransitionJobPropertyRepository
      .findAllByTransitionId(transitionId)
      .stream()
      .map(OozieJobProperty::getPath)
      .distinct()
      .collect(Collectors.toList());
  }

  @Override
  @Transactional
  public List<OozieTransitionJobProperty> getTransitionProperties(Long transitionId) {
    return oozieTransitionJobPropertyRepository.findAllByTransitionId(transitionId);
  }

  @Transactional
  public List<OozieTransitionJobPropertyView> updateProperties(Long transitionId,
                                                               List<OozieTransitionJobPropertyView> views) {
    // This overload never propagates an edit to other properties.
    return updateProperties(transitionId, views, false);
  }

  @Transactional
  public List<OozieTransitionJobPropertyView> updateProperties(Long transitionId,
                                                               List<OozieTransitionJobPropertyView> views,
                                                               boolean updateAll) {
    List<OozieTransitionJobPropertyView> result = new ArrayList<>();

    // Views that belong to another transition are dropped without an error.
    List<OozieTransitionJobPropertyView> viewList = views.stream().filter(p ->
        p.getTransitionId().equals(transitionId)).collect(Collectors.toList());

    for (OozieTransitionJobPropertyView view : viewList) {
      OozieTransitionJobProperty o = oozieTransitionJobPropertyRepository
        .findByTransitionIdAndPathAndKey(view.getTransitionId(), view.getPath(), view.getKey());

      // Captured before the change because the updateAll query below searches by the old value.
      String valueBeforeModify = o.getValue();

      // Only changed views are returned; an unchanged value still runs the updateAll step, which
      // then rewrites matching rows to the value they already hold.
      if (!view.getValue().equals(o.getValue())) {
        o.setValue(view.getValue());
        result.add(view);
      }

      // Also update every property with the same key that had the same previous value
      if (updateAll) {
        // Example: key queue, old value default and new value prod set every property of this
        // transition with key queue and value default to prod, across all paths; these extra
        // changes are not added to the result.
        List<OozieTransitionJobProperty> properties = oozieTransitionJobPropertyRepository
            .findAllByTransitionIdAndKeyAndValue(view.getTransitionId(), view.getKey(), valueBeforeModify);

        for (OozieTransitionJobProperty p : properties) {
          p.setValue(view.getValue());
        }
      }
    }

    return result;
  }

  @Transactional
  public void createTransitionJobProperties(
    Long transitionId, List<OozieJobProperty> jobProperties) {

    Transition transition = getTransitionFromContext(transitionId);

    // Built once, so each scanned property needs two map reads instead of a query. Example: if the
    // target holds /wf,queue=prod and the scanned property is /wf,queue=default, prod is saved; a
    // target path that lacks the key keeps the scanned value.
    Map<String, Map<String, OozieTargetJobProperty>> propertiesMap =
      getOozieTargetJobPropertiesMap(transition);

    // A value already present on the target takes precedence over the source value
    oozieTransitionJobPropertyRepository.saveAll(
      jobProperties.stream().map(
        p -> OozieTransitionJobProperty.builder()
          .transitionId(transitionId)
          .key(p.getKey())
          .path(p.getPath())
          .sourceClusterId(p.getSourceClusterId())
          .sourceServerId(p.getSourceServerId())
          .value(propertiesMap.containsKey(p.getPath())
                 && propertiesMap.get(p.getPath()).get(p.getKey()) != null
                 ? propertiesMap.get(p.getPath()).get(p.getKey()).getValue()
                 : p.getValue())
        .build()
      ).collect(Collectors.toList()));
  }

  /**
   * Groups target properties by path and then by key; if two share a path and key, the later one
   * in the list wins.
   */
  private Map<String, Map<String, OozieTargetJobProperty>> getOozieTargetJobPropertiesMap(Transition transition) {
    Map<String, Map<String, OozieTargetJobProperty>> propertiesMap = new HashMap<>();

    List<OozieTargetJobProperty> properties =
      oozieTargetJobPropertyService.getAllOozieTargetJobProperty(transition);

    for (OozieTargetJobProperty p : properties) {
      if (!propertiesMap.containsKey(p.getPath())) {
        propertiesMap.put(p.getPath(), new HashMap<>());
      }

      propertiesMap.get(p.getPath()).put(p.getKey(), p);
    }

    return propertiesMap;
  }

  @Override
  @Transactional
  public List<OozieTransitionJobProperty> updatePropertiesWithNoPreExistingTargetValue(Transition transition, String definitionPath,
                                                                              List<UpdatedOozieJobProperty> changedProperties) {

    // Only keys are kept, so any target property at this path blocks updates to that key, whatever
    // its value.
    List<String> keysWithPreExistingValue = oozieTargetJobPropertyService.
        getAllOozieTargetJobProperty(transition, definitionPath).stream()
        .map(p -> p.getKey()).collect(Collectors.toList());

    List<OozieTransitionJobProperty> transitionJobProperties = oozieTransitionJobPropertyRepository
        .findAllByTransitionIdAndPath(transition.getId(), definitionPath);

    List<OozieTransitionJobProperty> updatedProperties = new ArrayList<>();

    for (OozieTransitionJobProperty transitionJobProperty : transitionJobProperties) {
      // findAny picks one match when several changes share a variable name, and which one is not
      // specified; no match leaves the property as it is.
      UpdatedOozieJobProperty relatedJobProperty = changedProperties.stream()
          .filter(updatedOozieJobProperty -> updatedOozieJobProperty.getVariableName()
              .equals(transitionJobProperty.getKey()))
          .findAny()
          .orElse(null);

      // Example: with the change inputDir→/new, a property whose key already exists on the target
      // is left untouched and not returned; otherwise it becomes /new and is returned.
      if (!keysWithPreExistingValue.contains(transitionJobProperty.getKey())
        && relatedJobProperty != null) {
        transitionJobProperty.setValue(relatedJobProperty.getUpdatedValue());
        updatedProperties.add(transitionJobProperty);
      }
    }

    return updatedProperties;
  }

  @Override
  @Transactional
  public List<OozieTransitionJobProperty> updatePropertiesHdfsToCloudStorage(
      Transition transition, Map<JobDefinitionPropertyType, String> targetPropertyValues,
      String path, List<UpdatedOozieJobProperty> changedProperties) {

    // Without a changed property of type NAMENODE nothing is rewritten, and the path's properties
    // are returned as loaded.
    UpdatedOozieJobProperty nameNodeUpdatedOozieJobProperty = changedProperties.stream()
        .filter(updatedOozieJobProperty -> updatedOozieJobProperty.getPropertyType()
            .equals(JobDefinitionPropertyType.NAMENODE))
        .findAny()
        .orElse(null);

    List<OozieTransitionJobProperty> properties = oozieTransitionJobPropertyRepository
        .findAllByTransitionIdAndPath(transition.getId(), path);

    if (nameNodeUpdatedOozieJobProperty == null) {
      return properties;
    }

    // If the map lacks this entry the value is null, and replaceIgnoreCase then leaves values
    // unchanged.
    String targetCloudStorageBasePath = targetPropertyValues
        .get(JobDefinitionPropertyType.TARGET_CLOUD_STORAGE_BASE_PATH);

    // Read from the scanned source property, so it reflects the name node value before any
    // transition edit.
    String sourceNameNode = getOriginalSourceNameNodeValue(transition, path,
        nameNodeUpdatedOozieJobProperty.getVariableName());

    // Replace references to the source name node with the target cloud storage base path
    if (!StringUtils.isBlank(sourceNameNode)) {
      for (OozieTransitionJobProperty transitionJobProperty : properties) {
        // The name node property itself is skipped. The contains check ignores case.
        if (transitionJobProperty.getValue() != null
            && StringUtils.containsIgnoreCase(transitionJobProperty.getValue(), sourceNameNode)
            && !transitionJobProperty.getKey()
              .equalsIgnoreCase(nameNodeUpdatedOozieJobProperty.getVariableName())) {

          transitionJobProperty.setValue(
              StringUtils.replaceIgnoreCase(transitionJobProperty.getValue(),
                  sourceNameNode, targetCloudStorageBasePath));
        }
      }
    }

    return properties;
  }

  /**
   * Both a null context transition and an id mismatch end in a logged error followed by an
   * ApiException.
   */
  private Transition getTransitionFromContext(Long transitionId) {
    Transition transition = context.getTransitionContext().getTransition();

    if (transition != null && transition.getId().equals(transitionId)) {
        return transition;
      }

    LOGGER.error(
      "Error during the Oozie Job Property loading: could not find the transition"
    );

    throw new ApiException("Error during the Oozie Job Property loading: "
                           + "could not find the transition");
  }

  /**
   * Returns null for a blank property name, or when the scan holds no property with this server,
   * cluster, path and key.
   */
  private String getOriginalSourceNameNodeValue(Transition transition, String path, String nameNodeProperty) {

    if (Strings.isBlank(nameNodeProperty)) {
      return null;
    }

    OozieJobProperty sourceNameNodeProperty =
        oozieJobPropertyRepository.searchByPathAndKey(transition.getSourceServerId(),
        transition.getSourceClusterId(), path, nameNodeProperty);

    return sourceNameNodeProperty == null ? null : sourceNameNodeProperty.getValue();
  }
}
