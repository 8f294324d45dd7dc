/*
 * Server action that loads a transition, asks the CM server service to switch that transition's CM
 * server to SSL, then has the Ansible service update its extra-vars file from the same transition.
 */
package com.wellerix.migration.am2cm.server.transitions.server_actions;

import com.wellerix.migration.am2cm.server.ansible.AnsibleService;
import com.wellerix.migration.am2cm.server.cm.servers.CmServerService;
import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SwitchToSSL implements ServerAction {

    private final TransitionService transitionService;

    private final CmServerService cmServerService;

    private final AnsibleService ansibleService;

    public SwitchToSSL(final TransitionService transitionService, final CmServerService cmServerService,
                       final AnsibleService ansibleService) {
        this.transitionService = transitionService;
        this.cmServerService = cmServerService;
        this.ansibleService = ansibleService;
    }

    /**
     * Both service calls share one Spring transaction, so a runtime exception from the extra-vars
     * update also rolls back database work done earlier in that transaction.
     */
    @Override
    @Transactional
    public void performServerAction(final Long transitionId, final Long transitionStepId) {
        final Transition transition = transitionService.getTransition(transitionId);
        cmServerService.switchToSSL(transition.getCmServerId());
        ansibleService.updateExtraVarsFile(transition);
    }
}
