package com.wellerix.migration.cma.agent.core.vars;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.vars.ExpressionVar;
import com.wellerix.migration.cma.master.commons.vars.KeyValueVarContext;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The agent's own settings, published as "agentVars" so that command definitions and playbooks
 * run by the agent can refer to its home, data folder and instance id. A setting that is not set
 * is left out.
 */
public class AgentVarContext extends KeyValueVarContext {
    public static final String HOME = "home";
    public static final String DATA_DIR = "dataDir";
    public static final String INSTANCE_ID = "instanceId";

    public AgentVarContext(ApplicationProperties applicationProperties) {
        super(
            Stream.of(
                Pair.of(HOME, applicationProperties.getHome()),
                Pair.of(DATA_DIR, applicationProperties.getData().getDir()),
                Pair.of(INSTANCE_ID, applicationProperties.getInstance().getId())
            ).filter(p -> Objects.nonNull(p.getValue()))
            .collect(Collectors.toMap(
                Pair::getKey,
                Pair::getValue
            )));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.AGENT_VARS;
    }
}
