/*
 * Post action for a transition step that switches the transition's target server to SSL and then
 * regenerates the Ansible data that depends on it. performServerAction loads the transition, asks
 * TargetServerService to switch, and looks up the transition definition for the source cluster's
 * versions and the transition type. It then refreshes the transition context and passes everything
 * to AnsibleSandboxService, with the target server's protocol and port marked as changed. All of
 * this runs in one transaction.
 */
package com.wellerix.migration.cma.core.transitions.server_actions;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.server_actions.ServerActionType;
import com.wellerix.migration.cma.commons.server_actions.TransitionServerAction;
import com.wellerix.migration.cma.commons.utils.PathUtils;
import com.wellerix.migration.cma.core.ansible.AnsibleSandboxService;
import com.wellerix.migration.cma.core.ansible.UpdateAnsibleDataQuery;
import com.wellerix.migration.cma.core.sources.clusters.SourceClusterService;
import com.wellerix.migration.cma.core.targets.servers.TargetServerService;
import com.wellerix.migration.cma.core.transitions.TransitionService;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.cma.core.transitions.definitions.TransitionDefinitionService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SwitchToSSL implements TransitionServerAction {

  private final Context context;
  private final TransitionService transitionService;
  private final TargetServerService targetServerService;
  private final AnsibleSandboxService ansibleSandboxService;
  private final SourceClusterService sourceClusterService;
  private final TransitionDefinitionService transitionDefinitionService;

  /**
   * Injected from the AM2CM_ROOT property and used here only as the root of the path variable
   * substitutor.
   */
  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;

  public SwitchToSSL(Context context, TransitionService transitionService, TargetServerService targetServerService,
                     AnsibleSandboxService ansibleSandboxService, SourceClusterService sourceClusterService,
                     TransitionDefinitionService transitionDefinitionService) {
    this.context = context;
    this.transitionService = transitionService;
    this.targetServerService = targetServerService;
    this.ansibleSandboxService = ansibleSandboxService;
    this.sourceClusterService = sourceClusterService;
    this.transitionDefinitionService = transitionDefinitionService;
  }

  @Override
  public ServerActionType getServerActionType() {
    // Reported as a post action, as is the other server action in this package.
    return ServerActionType.POST_ACTION;
  }

  @Override
  @Transactional
  public void performServerAction(Long transitionId, Long transitionStepId) {
    Transition transition = transitionService.getTransition(transitionId);

    // Done before the context update and the Ansible update, and the Ansible update is told that
    // protocol and port changed.
    targetServerService.switchToSSL(transition.getTargetServerId());

    SourceCluster sourceCluster = sourceClusterService.getSourceCluster(transition.getSourceServerId(),
        transition.getSourceClusterId());

    // Chosen by the source cluster's current and source versions together with the transition
    // type; it supplies the vars definition path passed to the Ansible update.
    TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(sourceCluster.getCurrentVersion(),
        sourceCluster.getSourceVersion(), transition.getTransitionType());

    TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();

    // Called after the switch and before the query reads the servers, source and target from the
    // transition.
    transitionService.updateTransitionContext(transition);

    // Only the two listed built-in variables are reported as changed. The path substitutor
    // combines the root directory, the transition id and the plugin's data and script directories.
    ansibleSandboxService.updateAnsibleDataAfterConfigChange(UpdateAnsibleDataQuery.builder()
        .sourceServer(transition.getSourceServer())
        .sourceClusterId(transition.getSourceClusterId())
        .source(transition.getSource())
        .targetServer(transition.getTargetServer())
        .targetClusterId(transition.getTargetClusterId())
        .transition(transition)
        .target(transition.getTarget())
        .pathVariableSubstitutor(PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId(),
            transitionPlugin.getDataDir(), transitionPlugin.getScriptDir()))
        .changedBuiltInVar("targetServerVars['protocol']")
        .changedBuiltInVar("targetServerVars['port']")
        .varsDefinitionPath(transitionDefinition.getVarsDefinitionPath())
        .build());
  }
}
