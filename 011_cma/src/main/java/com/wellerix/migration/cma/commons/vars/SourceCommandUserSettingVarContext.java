/*
 * Presents the user settings of one source command execution as the "sourceCommandUserSettingVars"
 * context; the no-argument constructor gives an empty one.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.sources.SourceCommandUserSettingProvider;

import java.util.HashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import static org.apache.commons.lang3.tuple.Pair.of;

public class SourceCommandUserSettingVarContext extends KeyValueVarContext {

    public SourceCommandUserSettingVarContext() {
        super(new HashMap<>());
    }

    public SourceCommandUserSettingVarContext(SourceCommandUserSettingProvider sourceCommandUserSettingProvider, Long sourceCommandExecutionId) {
        // Setting keys are fetched from the provider up front; a key returned twice makes toMap
        // throw IllegalStateException.
        super(
            sourceCommandUserSettingProvider.getSettingKeys(sourceCommandExecutionId)
                .stream()
                .map(settingKey -> {
                    // values are resolved lazily on access
                    Supplier<Object> value = () -> sourceCommandUserSettingProvider.getSourceCommandUserSettingValue(sourceCommandExecutionId, settingKey);
                    // Each entry's value is the Supplier itself, and every call to it asks the
                    // provider again, with nothing cached.
                    return of(settingKey, value);
                })
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
        );
    }

    @Override
    public String getVarName() {
        return ExpressionVar.SOURCE_COMMAND_USER_SETTING_VARS;
    }

}
