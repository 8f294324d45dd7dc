/*
 * Exposes target user settings as variables whose values are suppliers that query the provider
 * when called, rather than values read at construction. Keys come from the provider for the given
 * server and cluster. The no-argument form is empty and serves as DefaultExpressionContext's
 * default.
 */
package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * TargetUserSettingVarContext
 **/
public class TargetUserSettingVarContext extends KeyValueVarContext {

    public TargetUserSettingVarContext() {
        super(new HashMap<>());
    }

    public TargetUserSettingVarContext(TargetUserSettingProvider targetUserSettingProvider,
                                       Long targetServerId,
                                       String targetClusterId) {

        // Duplicate setting keys from the provider would make Collectors.toMap throw
        // IllegalStateException.
        super(targetUserSettingProvider.getSettingKeys(targetServerId, targetClusterId).stream()
                .map(settingKey -> {
                    // The versions are stored as the target's own settings, so every key reads
                    // its stored value.
                    Supplier<Object> value = null;

                    // value stays null, so the supplier always calls getTargetUserSettingValue
                    // with an empty string as its last argument.
                    return Pair.of(settingKey,
                            Optional.ofNullable(value).orElse(
                                    () -> targetUserSettingProvider
                                            .getTargetUserSettingValue(targetServerId,
                                                    targetClusterId,
                                                    settingKey,
                                                    ""))
                    );

                })
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue))
        );
    }

    @Override
    public String getVarName() {
        return ExpressionVar.TARGET_USER_SETTING_VARS;
    }
}
