/*
 * Runs as a post action for a transition step. It switches the transition's target server to SSL
 * and refreshes the transition context. It then rebuilds the Ansible extra vars file so that the
 * target server's protocol and port variables are recomputed. The transition definition, chosen by
 * the source cluster's versions and the transition type, supplies the vars definition path. The
 * transition plugin's data and script directories feed the path substitution.
 */
package com.wellerix.migration.am2cm.server.transitions.server_actions;

import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterService;
import com.wellerix.migration.am2cm.server.ansible.AnsibleService;
import com.wellerix.migration.am2cm.server.ansible.UpdateAnsibleDataQuery;
import com.wellerix.migration.am2cm.server.cm.servers.TargetServerService;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.am2cm.server.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.transitions.server_actions.ServerAction;
import com.wellerix.migration.cma.commons.utils.PathUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SwitchToSSL implements ServerAction {

	private final Context context;

	private final TransitionService transitionService;

	private final TargetServerService targetServerService;

	private final AnsibleService ansibleService;

	private final SourceClusterService sourceClusterService;

	private final TransitionDefinitionService transitionDefinitionService;

	/**
	 * Root directory taken from the AM2CM_ROOT property, used as the base when path variables in
	 * the vars definition are substituted.
	 */
	@Value("${AM2CM_ROOT}")
	private String am2cmRootDir;

	public SwitchToSSL(Context context, TransitionService transitionService, TargetServerService targetServerService, AnsibleService ansibleService,
			SourceClusterService sourceClusterService, TransitionDefinitionService transitionDefinitionService) {
		this.context = context;
		this.transitionService = transitionService;
		this.targetServerService = targetServerService;
		this.ansibleService = ansibleService;
		this.sourceClusterService = sourceClusterService;
		this.transitionDefinitionService = transitionDefinitionService;
	}

	@Override
	public ServerActionType getServerActionType() {
		// Marks this action to run after its step, not before.
		return ServerActionType.POST_ACTION;
	}

	@Override
	@Transactional
	public void performServerAction(Long transitionId, Long transitionStepId) {
		Transition transition = transitionService.getTransition(transitionId);
		// The switch is done first, so the context refresh and the vars rebuild below work from
		// the server's new settings.
		targetServerService.switchToSSL(transition.getTargetServerId());

		SourceCluster sourceCluster = sourceClusterService.getSourceCluster(transition.getSourceServerId(), transition.getSourceClusterId());
		// The current version, the source version and the transition type together select the
		// definition whose vars definition path is used below.
		TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(
				sourceCluster.getCurrentVersion(),
				sourceCluster.getSourceVersion(),
				transition.getTransitionType());

		TransitionPlugin transitionPlugin = transition.getTransitionType().getTransitionPlugin();

		transitionService.updateTransitionContext(transition);

		// Only the protocol and port built-in variables are flagged as changed, since these are
		// what the SSL switch affects.
		ansibleService.updateExtraVarsFile(UpdateAnsibleDataQuery.builder()
				.transition(transition)
				.pathVariableSubstitutor(PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId(), transitionPlugin.getDataDir(), transitionPlugin.getScriptDir()))
				.changedBuiltInVar("targetServerVars['protocol']")
				.changedBuiltInVar("targetServerVars['port']")
				.varsDefinitionPath(transitionDefinition.getVarsDefinitionPath())
				.build());
	}

}
