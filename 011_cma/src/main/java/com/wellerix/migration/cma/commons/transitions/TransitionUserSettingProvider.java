/*
 * Per-transition access to user settings. It covers target version and name lookups, reading one
 * setting by key with or without a default, listing the setting keys, and producing a settings
 * file under a data context directory.
 */
package com.wellerix.migration.cma.commons.transitions;

import com.wellerix.migration.cma.commons.targets.TargetVersion;

import java.io.IOException;
import java.util.Set;

public interface TransitionUserSettingProvider {
	/**
	 * Source-side keys carry the source. prefix, while the matching target keys below have none.
	 * For example, source.paywall_username pairs with paywall_username.
	 */
	public static final String SOURCE_CLUSTER_MANAGER_REPO_BASE_URL = "source.cluster.manager.repo_base_url";
	public static final String SOURCE_PAYWALL_TOGGLE = "source.paywall_auth_toggle";
	public static final String SOURCE_PAYWALL_USERNAME = "source.paywall_username";
	public static final String SOURCE_PAYWALL_PASSWORD = "source.paywall_password";
	
	public static final String TARGET_CLUSTER_MANAGER_REPO_BASE_URL = "cluster.manager.repo_base_url";
	public static final String TARGET_PAYWALL_TOGGLE = "paywall_auth_toggle";
	public static final String TARGET_PAYWALL_USERNAME = "paywall_username";
	public static final String TARGET_PAYWALL_PASSWORD = "paywall_password";

    public TargetVersion getTargetVersion(Long transitionId);
    public String getTargetClusterFullVersion(Long transitionId);
    public String getTargetClusterGplVersion(Long transitionId);
    /**
     * Declared to throw IOException, so callers must handle I/O failures while the file is
     * produced.
     */
    public void generateUserSettingFile(String dataContextDirectory, Long transitionId) throws IOException;
    public Object getTargetClusterName(Long transitionId);
    public Object getTargetClusterDisplayName(Long transitionId);
    public Object getTransitionUserSettingValue(Long transitionId, String key);
    /**
     * Same lookup as the two-argument form, with defaultValue as the caller's fallback for a
     * missing setting.
     */
    public Object getTransitionUserSettingValue(Long transitionId, String key, Object defaultValue);
	public Set<String> getSettingKeys(Long transitionId);

}
