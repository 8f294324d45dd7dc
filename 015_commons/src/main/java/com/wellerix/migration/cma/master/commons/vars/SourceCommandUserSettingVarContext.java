/*
 * Publishes the user settings of one source command execution under sourceCommandUserSettingVars.
 * There is one entry per setting key, and each value is a Supplier that queries
 * ClusterCommandUserSettingProvider when invoked. The no-argument constructor gives an empty
 * context.
 */
package com.wellerix.migration.cma.master.commons.vars;

import com.wellerix.migration.cma.master.commons.commands.ClusterCommandUserSettingProvider;

import java.util.HashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class SourceCommandUserSettingVarContext extends KeyValueVarContext {

    public SourceCommandUserSettingVarContext() {
        super(new HashMap<>());
    }

    /**
     * Setting keys are fetched once, at construction, and must be distinct, because toMap throws
     * IllegalStateException on a repeated key.
     */
    public SourceCommandUserSettingVarContext(ClusterCommandUserSettingProvider clusterCommandUserSettingProvider,
            Long sourceCommandExecutionId) {
        // values are stored as suppliers so each setting is only resolved when used
        super(clusterCommandUserSettingProvider.getSettingKeys(sourceCommandExecutionId).stream()
                .map(settingKey -> {
                    // The supplier keeps no result, so each call queries the provider again.
                    Supplier<Object> value = () -> clusterCommandUserSettingProvider
                            .getSourceCommandUserSettingValue(sourceCommandExecutionId, settingKey);
                    return Pair.of(settingKey, value);
                })
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue)));
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_COMMAND_USER_SETTING_VARS;
    }

    @Override
    public boolean localVarContext() {
        return true;
    }
}
