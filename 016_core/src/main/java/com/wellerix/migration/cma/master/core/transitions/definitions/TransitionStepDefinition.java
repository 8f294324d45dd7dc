package com.wellerix.migration.cma.master.core.transitions.definitions;

import com.wellerix.migration.cma.master.commons.domain.ExecutorLocationType;
import com.wellerix.migration.cma.master.commons.domain.ExecutorType;
import com.wellerix.migration.cma.master.commons.domain.transitions.Lane;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStepType;
import com.wellerix.migration.cma.master.commons.el.ExpressionFactory;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionStepDefinition {
    private String name;
    private String service;
    /**
     * Builder.Default keeps "task" and "auto" when a builder leaves these fields unset. Without
     * it, the builder would set them to null.
     */
    @Builder.Default
    private String type = defaultType();
    @Builder.Default
    private String execution = defaultExecution();
    /**
     * Who runs the step (e.g. the master or an agent) and where; a step run by a cluster command
     * names its command type.
     */
    private ExecutorType executor;
    private ExecutorLocationType executeOn;
    private String commandType;
    /**
     * Kept as text, so a value given by a user setting or as a plain number both fit; only a
     * numeric value is used.
     */
    private String ansibleForkNum;
    private Lane lane;
    private List<String> ansibleTags;
    private List<String> commands;
    private List<String> serverActions;
    private String doc;
    private String userSettingEnabler;
    private String when;
    private List<TransitionStepDefinition> steps;
    private String manualDescription;

    /**
     * An explicit condition always wins. With a blank condition and a service set, the step runs
     * only if that service exists. With both blank, the raw value is returned.
     */
    public String getWhen() {
        if (StringUtils.isBlank(when) && StringUtils.isNotBlank(service)) {
            return ExpressionFactory.isServiceExist(service);
        }

        return when;
    }

    private static String defaultType() {
        return TransitionStepType.TASK.name().toLowerCase();
    }

    private static String defaultExecution() {
        return "auto";
    }
}
