/*
 * Manages the per-transition copies of Oozie job properties. It seeds them from scanned source
 * properties, lists and searches them next to source values, applies user edits, and rewrites
 * values when a job moves from HDFS to cloud storage. The id-based reads resolve the transition
 * from the shared Context and reject a mismatch; that transition's source server and cluster then
 * scope the queries on the generic property repository. The update methods never save changed
 * entities explicitly: they rely on the JPA persistence context flushing managed entities when the
 * transaction commits.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_properties;

import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.JobDefinitionPropertyType;
import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.OozieTransitionJobPropertyProvider;
import com.wellerix.migration.cma.master.commons.configurations.oozie.job_properties.UpdatedOozieJobProperty;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.endpoints.ClusterEndpoint;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FileSystemProtocol;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTargetJobProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobProperty;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.core.sources.scan.workload.oozie.properties.OozieJobPropertyRepository;
import com.wellerix.migration.cma.master.core.workloads.oozie.OozieTargetJobPropertyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OozieTransitionJobPropertyService implements OozieTransitionJobPropertyProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(OozieTransitionJobPropertyService.class);

    /**
     * Key of the property that holds the workflow's application path;
     * updateApplicationPathProperties rewrites its HDFS prefix.
     */
    public static final String OOZIE_WF_APPLICATION_PATH = "oozie.wf.application.path";

    private final OozieTransitionJobPropertyRepository oozieTransitionJobPropertyRepository;
    private final OozieTargetJobPropertyService oozieTargetJobPropertyService;
    /**
     * Generic repository over all property types, used for queries that mix source properties with
     * the transition's overrides.
     */
    private final OozieJobPropertyRepository<OozieJobProperty> oozieJobPropertyRepository;

    private final Context context;

    public OozieTransitionJobPropertyService(OozieTransitionJobPropertyRepository oozieTransitionJobPropertyRepository, OozieTargetJobPropertyService oozieTargetJobPropertyService, OozieJobPropertyRepository<OozieJobProperty> oozieJobPropertyRepository, Context context) {
        this.oozieTransitionJobPropertyRepository = oozieTransitionJobPropertyRepository;
        this.oozieTargetJobPropertyService = oozieTargetJobPropertyService;
        this.oozieJobPropertyRepository = oozieJobPropertyRepository;
        this.context = context;
    }

    @Transactional
    public List<OozieJobProperty> getTransitionJobProperties(Long transitionId, String keyword) {
        Transition transition = getTransitionFromContext(transitionId);
        // A null, empty or whitespace-only keyword lists everything; any other keyword goes to
        // search under the same server, cluster and transition scope.
        if(StringUtils.isBlank(keyword)) {
            return oozieJobPropertyRepository.findAllTransitionRelatedProperty(transition.getSourceServerId(), transition.getSourceClusterId(), transitionId);
        }
        return oozieJobPropertyRepository.search(transition.getSourceServerId(), transition.getSourceClusterId(), transitionId, keyword);
    }

    @Transactional
    public List<OozieJobProperty> getPropertiesByPath(Long transitionId, String path) {
        Transition transition = getTransitionFromContext(transitionId);
        return oozieJobPropertyRepository.findAllTransitionRelatedPropertyByPath(transition.getSourceServerId(), transition.getSourceClusterId(), transitionId, path);
    }

    @Transactional
    public List<String> getTransitionPropertyPaths(Long transitionId) {
        // Lists each path once, in the order first seen among the transition's own rows.
        return oozieTransitionJobPropertyRepository.findAllByTransitionId(transitionId).stream().map(OozieJobProperty::getPath).distinct().toList();
    }

    @Override
    @Transactional
    public List<OozieTransitionJobProperty> getTransitionProperties(Long transitionId) {
        return oozieTransitionJobPropertyRepository.findAllByTransitionId(transitionId);
    }

    @Transactional
    public List<OozieTransitionJobPropertyView> updateProperties(Long transitionId, List<OozieTransitionJobPropertyView> views, boolean updateAll) {
        List<OozieTransitionJobPropertyView> result = new ArrayList<>();
        var viewList = views.stream().filter(p -> p.getTransitionId().equals(transitionId)).toList();
        for (OozieTransitionJobPropertyView view : viewList) {
            OozieTransitionJobProperty o = oozieTransitionJobPropertyRepository.findByTransitionIdAndPathAndKey(view.getTransitionId(), view.getPath(), view.getKey());

            // Captured before the edit so that updateAll can find the rows still holding the old
            // value.
            String valueBeforeModify = o.getValue();
            if (!view.getValue().equals(o.getValue())) {
                o.setValue(view.getValue());
                result.add(view);
            }

            if (updateAll) {
                // Spans every path of the transition. Rows changed here are not added to the
                // returned list; when the view's value was unchanged they just get the same value
                // again.
                var properties = oozieTransitionJobPropertyRepository.findAllByTransitionIdAndKeyAndValue(view.getTransitionId(), view.getKey(), valueBeforeModify);
                for (OozieTransitionJobProperty p : properties) {
                    p.setValue(view.getValue());
                }
            }
        }
        return result;
    }

    @Transactional
    public void createTransitionJobProperties(Long transitionId, List<OozieJobProperty> jobProperties) {
        Transition transition = getTransitionFromContext(transitionId);
        Map<String, Map<String, OozieTargetJobProperty>> propertiesMap = getOozieTargetJobPropertiesMap(transition);

        oozieTransitionJobPropertyRepository.saveAll(
                jobProperties.stream().map(p ->
                        OozieTransitionJobProperty
                                .builder()
                                .transitionId(transitionId)
                                .key(p.getKey())
                                .path(p.getPath())
                                .clusterId(p.getClusterId())
                                .serverId(p.getServerId())
                                .value(propertiesMap.containsKey(p.getPath()) && propertiesMap.get(p.getPath()).get(p.getKey()) != null ?
                                        propertiesMap.get(p.getPath()).get(p.getKey()).getValue() : p.getValue())
                                .build()
                ).toList());
    }

    /**
     * Groups the transition's target properties by path, then by key; a later property with the
     * same path and key replaces the earlier one.
     */
    private Map<String, Map<String, OozieTargetJobProperty>> getOozieTargetJobPropertiesMap(Transition transition) {
        Map<String, Map<String, OozieTargetJobProperty>> propertiesMap = new HashMap<>();
        List<OozieTargetJobProperty> properties = oozieTargetJobPropertyService.getAllOozieTargetJobProperty(transition);
        for (OozieTargetJobProperty p : properties) {
            if (!propertiesMap.containsKey(p.getPath())) {
                propertiesMap.put(p.getPath(), new HashMap<>());
            }
            propertiesMap.get(p.getPath()).put(p.getKey(), p);
        }
        return propertiesMap;
    }

    /**
     * A key takes the updated value from the changed property with a matching variable name only
     * if no target value already exists for it under definitionPath. Only the transition's
     * properties at that path are checked.
     */
    @Override
    @Transactional
    public List<OozieTransitionJobProperty> updatePropertiesWithNoPreExistingTargetValue(Transition transition, String definitionPath, List<UpdatedOozieJobProperty> changedProperties) {
        // Keys that already have a target value at this path keep their current transition value.
        List<String> keysWithPreExistingValue = oozieTargetJobPropertyService.getAllOozieTargetJobProperty(transition, definitionPath).stream().map(OozieTargetJobProperty::getKey).toList();
        List<OozieTransitionJobProperty> transitionJobProperties = oozieTransitionJobPropertyRepository.findAllByTransitionIdAndPath(transition.getId(), definitionPath);
        List<OozieTransitionJobProperty> updatedProperties = new ArrayList<>();

        for (OozieTransitionJobProperty transitionJobProperty : transitionJobProperties) {
            // If several changed properties share this variable name, findAny may return any one
            // of them.
            UpdatedOozieJobProperty relatedJobProperty = changedProperties.stream()
                    .filter(updatedOozieJobProperty -> updatedOozieJobProperty.getVariableName()
                            .equals(transitionJobProperty.getKey())).findAny().orElse(null);
            if(!keysWithPreExistingValue.contains(transitionJobProperty.getKey()) && relatedJobProperty != null) {
                transitionJobProperty.setValue(relatedJobProperty.getUpdatedValue());
                updatedProperties.add(transitionJobProperty);
            }
        }
        return updatedProperties;
    }

    @Override
    @Transactional
    public List<OozieTransitionJobProperty> updatePropertiesHdfsToCloudStorage(Transition transition, Map<JobDefinitionPropertyType, String> targetPropertyValues, String path, List<UpdatedOozieJobProperty> changedProperties) {
        UpdatedOozieJobProperty nameNodeUpdatedOozieJobProperty = changedProperties.stream()
                .filter(updatedOozieJobProperty -> updatedOozieJobProperty.getPropertyType()
                        .equals(JobDefinitionPropertyType.NAMENODE)).findAny().orElse(null);

        List<OozieTransitionJobProperty> properties = oozieTransitionJobPropertyRepository.findAllByTransitionIdAndPath(transition.getId(), path);

        if (nameNodeUpdatedOozieJobProperty == null) return properties;

        String targetCloudStorageBasePath = targetPropertyValues.get(JobDefinitionPropertyType.TARGET_CLOUD_STORAGE_BASE_PATH);
        String sourceNameNode = getOriginalSourceNameNodeValue(transition, path, nameNodeUpdatedOozieJobProperty.getVariableName());

        // When no source value is found for the name node variable, nothing is rewritten and the
        // rows are returned as loaded.
        if(!StringUtils.isBlank(sourceNameNode)){
            for(OozieTransitionJobProperty transitionJobProperty : properties){
                if (transitionJobProperty.getValue() != null && StringUtils.containsIgnoreCase(transitionJobProperty.getValue(), sourceNameNode) && !transitionJobProperty.getKey().equalsIgnoreCase(nameNodeUpdatedOozieJobProperty.getVariableName())) {
                    transitionJobProperty.setValue(StringUtils.replaceIgnoreCase(transitionJobProperty.getValue(), sourceNameNode, targetCloudStorageBasePath));
                }
            }
        }

        return properties;
    }

    @Override
    @Transactional
    public OozieTransitionJobProperty updateApplicationPathProperties(Transition transition, Map<JobDefinitionPropertyType, String> targetPropertyValues, String path, List<ClusterEndpoint> clusterEndpoints) {
        // Returns null when the transition has no application path row at this path. Each source
        // endpoint is turned into its HDFS-prefixed form, and if the value starts with that
        // prefix, the first occurrence is replaced by the target base path. Endpoints are tried in
        // list order, and each one after a match is tested against the already rewritten value.
        OozieTransitionJobProperty applicationPathProperty = oozieTransitionJobPropertyRepository.findByTransitionIdAndPathAndKey(transition.getId(), path, OOZIE_WF_APPLICATION_PATH);

        if (applicationPathProperty == null ) return null;

        String targetCloudStorageBasePath = targetPropertyValues.get(JobDefinitionPropertyType.TARGET_CLOUD_STORAGE_BASE_PATH);

        for(ClusterEndpoint nnSourceEndpoint : clusterEndpoints) {
            String nnPrefix = FileSystemProtocol.HDFS.addPrefix(nnSourceEndpoint.getEndpointValue());
            if(applicationPathProperty.getValue().startsWith(nnPrefix)) {
                applicationPathProperty.setValue(applicationPathProperty.getValue().replaceFirst(nnPrefix, targetCloudStorageBasePath));
            }
        }

        return applicationPathProperty;
    }

    /**
     * The transition must be the one held in the request's context with this exact id; otherwise
     * an ApiException is logged and thrown.
     */
    private Transition getTransitionFromContext(Long transitionId) {
        Transition transition = context.getTransitionContext().getTransition();
        if (transition == null || !transition.getId().equals(transitionId)) {
            LOGGER.error("Error during the Oozie Job Property loading: could not find the transition");
            throw new ApiException("Error during the Oozie Job Property loading: could not find the transition");
        }else{
            return transition;
        }
    }

    /**
     * Returns the name node value as scanned on the source for this path and variable. It returns
     * null for a blank variable name or when no such source property exists.
     */
    private String getOriginalSourceNameNodeValue(Transition transition, String path, String nameNodeProperty) {

        if (Strings.isBlank(nameNodeProperty)) return null;

        OozieJobProperty sourceNameNodeProperty = oozieJobPropertyRepository.searchByPathAndKey(
                transition.getSourceServerId(), transition.getSourceClusterId(), path, nameNodeProperty);

        return sourceNameNodeProperty == null ? null : sourceNameNodeProperty.getValue();
    }
}
