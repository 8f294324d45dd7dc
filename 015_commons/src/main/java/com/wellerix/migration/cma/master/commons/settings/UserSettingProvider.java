package com.wellerix.migration.cma.master.commons.settings;

import java.util.Set;

public interface UserSettingProvider<E, K> {
    /**
     * Source keys are the target keys with a "source." prefix, e.g. "source.paywall_username"
     * versus "paywall_username".
     */
    String SOURCE_CLUSTER_MANAGER_REPO_BASE_URL = "source.cluster.manager.repo_base_url";
    String SOURCE_PAYWALL_TOGGLE = "source.paywall_auth_toggle";
    String SOURCE_PAYWALL_USERNAME = "source.paywall_username";
    String SOURCE_PAYWALL_PASSWORD = "source.paywall_password";

    String TARGET_CLUSTER_MANAGER_REPO_BASE_URL = "cluster.manager.repo_base_url";
    String TARGET_PAYWALL_TOGGLE = "paywall_auth_toggle";
    String TARGET_PAYWALL_USERNAME = "paywall_username";
    String TARGET_PAYWALL_PASSWORD = "paywall_password";

    /**
     * Retrieves the user setting value attached to the id and key given as parameter.
     */
    Object getUserSettingValue(E id, K key);
    /**
     * Retrieves the user setting value attached to the id and key given as parameter.
     * When no value is found, returns with the parameter of defaultValue.
     */
    Object getUserSettingValue(E id, K key, Object defaultValue);

    /**
     * Returns with the set of transition setting keys assigned to the given id parameter. Best practice is to use the
     * return value to lookup for a specific key before calling the equivalent get method.
     */
    Set<String> getSettingKeys(E id);
}
