/*
 * Coordinates the lifecycle of transitions over TransitionRepository: creation, lookup, deletion,
 * renaming and progress updates. Creation ties together the ambari cluster, the transition
 * definition for its version and type, the CM target version, and the ansible and tool data. The
 * transition must be saved first, because its id feeds the cache path and the steps created
 * afterwards. A temporary Ambari client cache directory exists only while creation runs.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.AmbariClusterService;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.ansible.AnsibleService;
import com.wellerix.migration.am2cm.server.cm.servers.CmServerService;
import com.wellerix.migration.am2cm.server.cm.settings.CmUserSettingService;
import com.wellerix.migration.am2cm.server.cm.settings.TargetVersion;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.tool.ToolService;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionService;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.am2cm.server.utils.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionService.class);

    private final TransitionRepository transitionRepository;

    private final TransitionDefinitionService transitionDefinitionService;

    private final TransitionStepService transitionStepService;

    private final AmbariClusterService ambariClusterService;

    private final CmServerService cmServerService;

    private final TransitionActionService transitionActionService;

    private final AnsibleService ansibleService;

    private final ToolService toolService;

    private final CmUserSettingService cmUserSettingService;

    private final AmbariClient ambariClient;

    /**
     * The transition section of the application properties, read once in the constructor. It
     * supplies the path template for the ambari client cache.
     */
    private final ApplicationProperties.TransitionProperties transitionProperties;

    /**
     * Root directory, resolved by Spring from the AM2CM_ROOT placeholder. It is substituted into
     * the cache path together with the transition id.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    public TransitionService(TransitionRepository transitionRepository,
                             TransitionDefinitionService transitionDefinitionService,
                             TransitionStepService transitionStepService, AmbariClusterService ambariClusterService,
                             CmServerService cmServerService, TransitionActionService transitionActionService,
                             AnsibleService ansibleService, ToolService toolService,
                             CmUserSettingService cmUserSettingService, AmbariClient ambariClient,
                             ApplicationProperties applicationProperties) {
        this.transitionRepository = transitionRepository;
        this.transitionDefinitionService = transitionDefinitionService;
        this.transitionStepService = transitionStepService;
        this.cmServerService = cmServerService;
        this.ambariClusterService = ambariClusterService;
        this.transitionActionService = transitionActionService;
        this.ansibleService = ansibleService;
        this.toolService = toolService;
        this.cmUserSettingService = cmUserSettingService;
        this.ambariClient = ambariClient;
        this.transitionProperties = applicationProperties.getTransition();
    }

    @Transactional
    public Transition createTransition(Long ambariServerId, String ambariClusterId, Long cmServerId,
                                       String cmClusterId) {
        AmbariCluster ambariCluster = ambariClusterService.getAmbariCluster(ambariServerId, ambariClusterId);
        // Uniqueness covers the server pair only, so a second transition for the same ambari and
        // cm servers is refused even when the cluster ids differ.
        if (transitionRepository.existsByAmbariServerIdAndCmServerId(ambariServerId, cmServerId)) {
            throw new TransitionAlreadyExistsException(ambariServerId, cmServerId);
        }
        String sourceVersion = ambariCluster.getSourceVersion();
        TransitionTypes transitionTypeId = ambariCluster.getAmbariServer().getTransitionTypeId();
        TransitionDefinition transitionDefinition =
                transitionDefinitionService.getTransitionDefinition(sourceVersion, transitionTypeId);
        // Checks the cluster's current version, not the definition's source version, against the
        // type. For example, a one-stage in-place upgrade on an HDP7 cluster throws ApiException
        // before anything is saved.
        TransitionUtils.checkTransitionTypeAndCurrentVersion(transitionTypeId, ambariCluster.getCurrentVersion());
        TargetVersion targetVersion = cmUserSettingService.getTargetVersion(cmServerId, cmClusterId);
        // saveAndFlush writes the row now, so the generated id is available for the path
        // substitution and step creation below.
        Transition transition = transitionRepository.saveAndFlush(
                TransitionMapper.toTransition(transitionDefinition, ambariServerId, ambariClusterId,
                        cmServerId, cmClusterId, targetVersion.getVersion()));
        StringSubstitutor pathVariableSubstitutor = PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId());
        // The cache path is the configured template with its variables resolved from the root and
        // the transition id, plus a subfolder named after the ambari server id.
        Path cacheDir = Paths.get(pathVariableSubstitutor.replace(
                transitionProperties.getAmbariClientCache().getPath()), String.valueOf(ambariServerId));
        try {
            Files.createDirectories(cacheDir);
            Set<String> clusterServices = ambariClient.getClusterServices(ambariCluster.getAmbariServer(),
                    ambariCluster.getClusterId());
            // Step creation receives the services installed on the cluster. The entity is
            // refreshed before the initial-state action and data generation read it.
            transitionStepService.createTransitionSteps(transitionDefinition.getSteps(), transition, clusterServices);
            transitionRepository.refresh(transition);
            transitionActionService.performInitialState(transition.getId());
            ansibleService.generateAnsibleData(transition);
            toolService.generateToolData(transition);
        } catch (IOException e) {
            LOGGER.error("Error during Ambari client cache folder generation: " + e);
            throw new ApiException(e);
        } finally {
            // Runs on both success and failure, so the cache directory only lasts for the duration
            // of creation.
            FileUtils.deleteQuietly(cacheDir.toFile());
        }

        return transition;
    }

    public List<Transition> getTransitions() {
        // Sorts ascending by id, which is the default direction for Sort.by.
        return transitionRepository.findAll(Sort.by("id"));
    }

    /**
     * Throws TransitionNotFoundException for an unknown id. Inside a caller's transaction, the
     * returned entity stays managed.
     */
    @Transactional
    public Transition getTransition(Long id) {
        return transitionRepository.findById(id)
                .orElseThrow(() -> new TransitionNotFoundException(id));
    }

    @Transactional
    public void deleteTransition(Long id) {
        transitionRepository.deleteById(id);
    }

    /**
     * Recomputes the percent from the current step states. There is no explicit save: the change
     * to the managed entity is written when the transaction commits.
     */
    @Transactional
    public void updatePercent(Long transitionId) {
        Transition transition = getTransition(transitionId);
        List<TransitionStep> transitionSteps = transitionStepService.getTransitionSteps(transitionId);
        transition.setPercent(TransitionUtils.calcPercent(transitionSteps));
    }

    @Transactional
    public Transition updateTransitionName(Long transitionId, String transitionName) {
        Transition transition = getTransition(transitionId);
        // A null or empty name skips both the update and the save, and the unchanged transition is
        // returned.
        if (transition != null && transitionName != null && !transitionName.isEmpty()) {
            transition.setName(transitionName);
            transition = transitionRepository.saveAndFlush(transition);
        }
        return transition;
    }

}
