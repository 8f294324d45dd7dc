package com.wellerix.migration.services;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Rules of the RANGER_KMS service: whether the key management service runs highly available and
 * whether it authenticates with Kerberos.
 */
public class RangerKmsServiceConverter extends ServiceConverter {

	/**
	 * HA when the key provider path names more than one KMS host, e.g.
	 * "kms://http@h1;h2:9292/kms". core-site is read first, then hdfs-site.
	 */
	@Override
	public boolean isKMSHAEnabled(Map<String, Map<String, String>> bpConfigTypeMap) {
		String providerPath = getValue(bpConfigTypeMap, "core-site", "hadoop.security.key.provider.path");
		if (StringUtils.isBlank(providerPath)) {
			providerPath = getValue(bpConfigTypeMap, "hdfs-site", "dfs.encryption.key.provider.uri");
		}
		String hosts = StringUtils.substringBetween(providerPath, "@", "/");
		return hosts != null && StringUtils.split(hosts, ";").length > 1;
	}

	@Override
	public boolean isKerberosEnabledKMS(Map<String, Map<String, String>> bpConfigTypeMap) {
		return StringUtils.equalsIgnoreCase(getValue(bpConfigTypeMap, "kms-site", "hadoop.kms.authentication.type"), "kerberos");
	}

	private String getValue(Map<String, Map<String, String>> bpConfigTypeMap, String type, String key) {
		Map<String, String> configs = bpConfigTypeMap == null ? null : bpConfigTypeMap.get(type);
		return configs == null ? null : configs.get(key);
	}
}
