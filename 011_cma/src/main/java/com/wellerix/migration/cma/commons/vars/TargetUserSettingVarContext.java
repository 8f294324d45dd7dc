package com.wellerix.migration.cma.commons.vars;

import com.wellerix.migration.am2cm.server.cm.settings.UserSettingKey;
import com.wellerix.migration.cma.commons.targets.TargetUserSettingProvider;
import com.wellerix.migration.cma.commons.targets.TargetVersion;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * TargetUserSettingVarContext
 **/
public class TargetUserSettingVarContext extends KeyValueVarContext {

    /**
     * Empty context; every lookup finds no key.
     */
    public TargetUserSettingVarContext() {
        super(new HashMap<>());
    }

    /**
     * One entry per setting key, each holding a Supplier. Nothing is read from the provider until
     * a supplier is called. Duplicate keys from getSettingKeys make toMap throw
     * IllegalStateException.
     */
    public TargetUserSettingVarContext(TargetUserSettingProvider targetUserSettingProvider,
                                       Long targetServerId,
                                       String targetClusterId) {

        super(targetUserSettingProvider.getSettingKeys(targetServerId, targetClusterId).stream()
                .map(settingKey -> {
                    Supplier<Object> value = null;
                    // A null result means no UserSettingKey matches, so the generic lookup below
                    // applies.
                    UserSettingKey userSettingKey = UserSettingKey.getUserSettingKey(settingKey);
                    if (userSettingKey != null) {
                        switch (userSettingKey) {
                            case CLUSTER_VERSION:
                                // A missing target version yields "" rather than null.
                                value = () -> {
                                    TargetVersion targetVersion =
                                            targetUserSettingProvider.getTargetVersion(targetServerId, targetClusterId);
                                    return targetVersion != null ? targetVersion.getVersion() : "";
                                };
                                break;
                            case CLUSTER_FULL_VERSION:
                                value = () -> targetUserSettingProvider.getTargetClusterFullVersion(targetServerId, targetClusterId);
                                break;
                            default:
                                break;
                        }

                    }

                    // Every key without a special supplier, including known keys other than the
                    // two version keys, reads the stored user setting with "" as its default.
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
