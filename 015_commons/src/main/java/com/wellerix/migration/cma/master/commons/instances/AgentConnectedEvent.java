package com.wellerix.migration.cma.master.commons.instances;

import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;

/**
 * Event class which represents the connection of a new AGENT instance  with the MASTER .
 */
public class AgentConnectedEvent {
    private final CmaAgentInstance agentInstance;

    /**
     * Stores the agent reference as given, without a null check. The event cannot change after it
     * is built.
     */
    public AgentConnectedEvent(CmaAgentInstance agentInstance) {
        this.agentInstance = agentInstance;
    }

    public CmaAgentInstance getAgentInstance() {
        return agentInstance;
    }
}
