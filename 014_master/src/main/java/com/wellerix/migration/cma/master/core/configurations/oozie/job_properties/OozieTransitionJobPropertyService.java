/*
 * Keeps a per-transition copy of Oozie job properties and lets callers read, search, seed and edit
 * it. Creation copies the scanned source properties and takes the target's value wherever the
 * target already defines the same path and key. Later updates rewrite HDFS namenode references and
 * the workflow application path to a cloud storage base path, or fill in keys that have no target
 * value. Lookups that go through getTransitionFromContext require the transition held in the
 * shared Context to match the given id. Update methods change the loaded entities in place and do
 * not call save.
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
     * Key of the property that updateApplicationPathProperties looks up and rewrites for each
     * definition path.
     */
    public static final String OOZIE_WF_APPLICATION_PATH = "oozie.wf.application.path";

    /**
     * The transition repository holds the editable per-transition copies, while the source
     * repository below holds the scanned originals that the copies are seeded and compared from.
     */
    private final OozieTransitionJobPropertyRepository oozieTransitionJobPropertyRepository;
    private final OozieTargetJobPropertyService oozieTargetJobPropertyService;
    private final OozieJobPropertyRepository<OozieJobProperty> oozieJobPropertyRepository;
    private final Context context;

    public OozieTransitionJobPropertyService(OozieTransitionJobPropertyRepository oozieTransitionJobPropertyRepository,
                                             OozieTargetJobPropertyService oozieTargetJobPropertyService,
                                             OozieJobPropertyRepository<OozieJobProperty> oozieJobPropertyRepository,
                                             Context context) {
        this.oozieTransitionJobPropertyRepository = oozieTransitionJobPropertyRepository;
        this.oozieTargetJobPropertyService = oozieTargetJobPropertyService;
        this.oozieJobPropertyRepository = oozieJobPropertyRepository;
        this.context = context;
    }

    @Transactional
    public List<OozieJobProperty> getTransitionJobProperties(final Long transitionId, final String keyword) {
        final Transition transition = getTransitionFromContext(transitionId);

        if (StringUtils.isBlank(keyword)) {
            return oozieJobPropertyRepository.findAllTransitionRelatedProperty(transition.getSourceServerId(), transition.getSourceClusterId(), transitionId);
        } else {
            return oozieJobPropertyRepository.search(transition.getSourceServerId(), transition.getSourceClusterId(), transitionId, keyword);
        }
    }

    @Transactional
    public List<OozieJobProperty> getPropertiesByPath(final Long transitionId, final String path) {
        final Transition transition = getTransitionFromContext(transitionId);
        return oozieJobPropertyRepository.findAllTransitionRelatedPropertyByPath(transition.getSourceServerId(), transition.getSourceClusterId(), transitionId, path);
    }

    @Transactional
    public List<String> getTransitionPropertyPaths(final Long transitionId) {
        return oozieTransitionJobPropertyRepository.findAllByTransitionId(transitionId).stream()
                .map(OozieJobProperty::getPath).distinct().toList();
    }

    @Transactional
    @Override
    public List<OozieTransitionJobProperty> getTransitionProperties(final Long transitionId) {
        return oozieTransitionJobPropertyRepository.findAllByTransitionId(transitionId);
    }

    @Transactional
    public List<OozieTransitionJobPropertyView> updateProperties(final Long transitionId, final List<OozieTransitionJobPropertyView> views,
                                                                 final boolean updateAll) {
        final List<OozieTransitionJobPropertyView> result = new ArrayList<>();
        final List<OozieTransitionJobPropertyView> viewList = views.stream().filter(transitionView ->
                transitionView.getTransitionId().equals(transitionId)
        ).toList();

        for (OozieTransitionJobPropertyView view : viewList) {
            OozieTransitionJobProperty o = oozieTransitionJobPropertyRepository
                    .findByTransitionIdAndPathAndKey(view.getTransitionId(), view.getPath(), view.getKey());

            // The old value is captured before the edit so that updateAll can still find the other
            // rows that shared it.
            String valueBeforeModify = o.getValue();

            // Calls equals on the view's value, so each view must carry a non-null value.
            if (!view.getValue().equals(o.getValue())) {
                o.setValue(view.getValue());
                result.add(view);
            }

            // Propagates the edit across every path of the transition: if key queue had value
            // default on paths A and B, editing A to etl also sets B to etl.
            if (updateAll) {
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
    public void createTransitionJobProperties(final Long transitionId, final List<OozieJobProperty> jobProperties) {
        final Transition transition = getTransitionFromContext(transitionId);
        final Map<String, Map<String, OozieTargetJobProperty>> propertiesMap = getOozieTargetJobPropertiesMap(transition);

        oozieTransitionJobPropertyRepository.saveAll(
                jobProperties.stream().map(p -> OozieTransitionJobProperty.builder()
                        .transitionId(transitionId)
                        .key(p.getKey())
                        .path(p.getPath())
                        .clusterId(p.getClusterId())
                        .serverId(p.getServerId())
                        .value(propertiesMap.containsKey(p.getPath()) && propertiesMap.get(p.getPath()).get(p.getKey()) != null
                                ? propertiesMap.get(p.getPath()).get(p.getKey()).getValue()
                                : p.getValue())
                        .build()
                ).toList()
        );
    }

    private Map<String, Map<String, OozieTargetJobProperty>> getOozieTargetJobPropertiesMap(final Transition transition) {
        // Groups target properties as path to key to property; a later duplicate of the same path
        // and key overwrites the earlier one.
        final Map<String, Map<String, OozieTargetJobProperty>> propertiesMap = new HashMap<>();
        final List<OozieTargetJobProperty> properties = oozieTargetJobPropertyService.getAllOozieTargetJobProperty(transition);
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
    public List<OozieTransitionJobProperty> updatePropertiesWithNoPreExistingTargetValue(final Transition transition,
                                                                                         final String definitionPath,
                                                                                         final List<UpdatedOozieJobProperty> changedProperties) {
        // Keys are gathered from definitionPath, and the loop below visits only the transition's
        // properties on that path, matching by key.
        final List<String> keysWithPreExistingValue = oozieTargetJobPropertyService
                .getAllOozieTargetJobProperty(transition, definitionPath).stream()
                .map(OozieTargetJobProperty::getKey).toList();
        // Only rows on this one path are candidates, and they are edited in place.
        final List<OozieTransitionJobProperty> transitionJobProperties = oozieTransitionJobPropertyRepository
                .findAllByTransitionIdAndPath(transition.getId(), definitionPath);
        final List<OozieTransitionJobProperty> updatedProperties = new ArrayList<>();

        for (OozieTransitionJobProperty transitionJobProperty : transitionJobProperties) {
            // Matches by variable name against the row key; findAny picks some match when several
            // changed entries share a name.
            UpdatedOozieJobProperty relatedJobProperty =
                    changedProperties.stream()
                            .filter(updatedOozieJobProperty -> updatedOozieJobProperty.getVariableName().equals(transitionJobProperty.getKey()))
                            .findAny().orElse(null);

            // A row changes only when the target has no value for its key and a changed entry
            // exists, so key a with target value stays, key b without one takes the updated value.
            // The returned list holds just the changed rows.
            if (!keysWithPreExistingValue.contains(transitionJobProperty.getKey()) && relatedJobProperty != null) {
                transitionJobProperty.setValue(relatedJobProperty.getUpdatedValue());
                updatedProperties.add(transitionJobProperty);
            }
        }
        return updatedProperties;
    }

    @Override
    @Transactional
    public List<OozieTransitionJobProperty> updatePropertiesHdfsToCloudStorage(final Transition transition,
                                                                               final Map<JobDefinitionPropertyType, String> targetPropertyValues,
                                                                               final String path,
                                                                               final List<UpdatedOozieJobProperty> changedProperties) {
        // Only a changed entry typed NAMENODE triggers rewriting.
        UpdatedOozieJobProperty nameNodeUpdatedOozieJobProperty =
                changedProperties.stream()
                        .filter(updatedOozieJobProperty -> updatedOozieJobProperty.getPropertyType().equals(JobDefinitionPropertyType.NAMENODE))
                        .findAny().orElse(null);

        final List<OozieTransitionJobProperty> properties = oozieTransitionJobPropertyRepository.findAllByTransitionIdAndPath(transition.getId(), path);

        // Without a namenode change the rows on the path come back untouched.
        if (nameNodeUpdatedOozieJobProperty == null) {
            return properties;
        }

        // The base path is null when the map lacks it; replaceIgnoreCase then returns the value
        // unchanged.
        final String targetCloudStorageBasePath = targetPropertyValues.get(JobDefinitionPropertyType.TARGET_CLOUD_STORAGE_BASE_PATH);
        // Uses the scanned source value of the namenode variable, not the updated one, because the
        // rows still contain the original address.
        final String sourceNameNode = getOriginalSourceNameNodeValue(transition, path, nameNodeUpdatedOozieJobProperty.getVariableName());

        if (!StringUtils.isBlank(sourceNameNode)) {
            for (OozieTransitionJobProperty transitionJobProperty : properties) {
                // The value is matched against the source namenode ignoring case. The namenode
                // property itself is skipped, compared ignoring case.
                if (transitionJobProperty.getValue() != null
                        && StringUtils.containsIgnoreCase(transitionJobProperty.getValue(), sourceNameNode)
                        && !transitionJobProperty.getKey().equalsIgnoreCase(nameNodeUpdatedOozieJobProperty.getVariableName())) {

                    transitionJobProperty.setValue(
                            StringUtils.replaceIgnoreCase(transitionJobProperty.getValue(),
                                    sourceNameNode, targetCloudStorageBasePath)
                    );
                }
            }
        }
        return properties;
    }

    @Override
    @Transactional
    public OozieTransitionJobProperty updateApplicationPathProperties(final Transition transition,
                                                                      final Map<JobDefinitionPropertyType, String> targetPropertyValues,
                                                                      final String path,
                                                                      final List<ClusterEndpoint> clusterEndpoints) {
        // Null when the definition path has no application path property.
        final OozieTransitionJobProperty applicationPathProperty = oozieTransitionJobPropertyRepository
                .findByTransitionIdAndPathAndKey(transition.getId(), path, OOZIE_WF_APPLICATION_PATH);
        if (applicationPathProperty == null) {
            return null;
        }

        final String targetCloudStorageBasePath = targetPropertyValues.get(JobDefinitionPropertyType.TARGET_CLOUD_STORAGE_BASE_PATH);

        // Each endpoint is tried in order, and later endpoints test against the value already
        // rewritten by earlier ones.
        for (ClusterEndpoint nnSourceEndpoint : clusterEndpoints) {
            // Forms the endpoint value with the prefix that FileSystemProtocol.HDFS adds, so only
            // paths beginning with that endpoint's address match.
            final String nnPrefix = FileSystemProtocol.HDFS.addPrefix(nnSourceEndpoint.getEndpointValue());
            if (applicationPathProperty.getValue().startsWith(nnPrefix)) {
                // String.replaceFirst treats the prefix as a regular expression and the base path
                // as a replacement pattern, so special characters such as dots or dollar signs in
                // either take their regex meaning.
                applicationPathProperty.setValue(applicationPathProperty.getValue().replaceFirst(nnPrefix, targetCloudStorageBasePath));
            }
        }
        return applicationPathProperty;
    }

    /**
     * The transition comes from the shared Context rather than storage; an absent transition or an
     * id mismatch is logged and raised as ApiException.
     */
    private Transition getTransitionFromContext(final Long transitionId) {
        final Transition transition = context.getTransitionContext().getTransition();

        if (transition == null || !transition.getId().equals(transitionId)) {
            LOGGER.error("Error during the Oozie Job Property loading: could not find the transition");
            throw new ApiException("Error during the Oozie Job Property loading: could not find the transition");
        }
        return transition;
    }

    /**
     * Returns null for a blank property name or when the source repository has no property with
     * that path and key.
     */
    private String getOriginalSourceNameNodeValue(final Transition transition,
                                                  final String path,
                                                  final String nameNodeProperty) {

        if (Strings.isBlank(nameNodeProperty)) {
            return null;
        }

        OozieJobProperty sourceNameNodeProperty = oozieJobPropertyRepository.searchByPathAndKey(transition.getSourceServerId(),
                transition.getSourceClusterId(), path, nameNodeProperty);

        return sourceNameNodeProperty == null ? null : sourceNameNodeProperty.getValue();
    }
}
