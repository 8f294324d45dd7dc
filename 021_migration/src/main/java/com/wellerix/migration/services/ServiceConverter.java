package com.wellerix.migration.services;

import com.wellerix.migration.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Default rules for turning blueprint keys and values into CM ones; service types with rules of
 * their own extend it.
 */
public class ServiceConverter {

	public static final String KERBEROS_PRINC = "kerberos_princ_name";
	public static final String KERBEROS_ROLE_PRINC = "kerberos_role_princ_name";

	/**
	 * Blueprint keys are looked up in the config mappings as they are.
	 */
	public String convertToCMKey(String key) {
		return key;
	}

	/**
	 * A key on the service's ignore list gives null, so it is left out of the template. A Kerberos
	 * principal keeps only its primary: "hdfs-cl1@EXAMPLE.COM" and "nn/_HOST@EXAMPLE.COM" give
	 * "hdfs-cl1" and "nn", because CM adds the host and the realm itself.
	 */
	public String convertToCMValue(String key, String val, List<String> ignoreConfigs, Map<String, Map<String, String>> bpConfigTypeMap) {
		if (ignoreConfigs != null && ignoreConfigs.contains(key)) {
			return null;
		}
		if (val != null && (StringUtils.equals(key, KERBEROS_PRINC) || StringUtils.equals(key, KERBEROS_ROLE_PRINC))) {
			return StringUtils.substringBefore(StringUtils.substringBefore(val, "@"), "/");
		}
		return val;
	}

	/**
	 * Adds key=val to the safety valve cmKey whose current text is currentEntries. Valves of
	 * properties, conf and cfg files and environment valves hold "key=value" lines; every other
	 * valve holds XML property entries.
	 */
	public String getUpdatedSafetyEntries(String cmKey, String currentEntries, String key, String val) {
		if (isLineSafetyValve(cmKey)) {
			return updateLineEntries(currentEntries, key, val);
		}
		return Utils.updateKeyvalForSafetyValve(StringUtils.defaultString(currentEntries), key, val);
	}

	private boolean isLineSafetyValve(String cmKey) {
		return StringUtils.containsAny(cmKey, ".properties", ".conf", ".cfg") || StringUtils.contains(cmKey, "env_safety_valve");
	}

	/**
	 * The key replaces a line with the same key; lines come out sorted by key.
	 */
	private String updateLineEntries(String currentEntries, String key, String val) {
		Map<String, String> entries = new TreeMap<>();
		for (String line : StringUtils.split(StringUtils.defaultString(currentEntries), "\n")) {
			if (StringUtils.isNotBlank(line)) {
				entries.put(StringUtils.substringBefore(line, "="), StringUtils.substringAfter(line, "="));
			}
		}
		entries.put(key, val);
		List<String> lines = new ArrayList<>();
		entries.forEach((k, v) -> lines.add(k + "=" + v));
		return String.join("\n", lines);
	}

	/**
	 * Only the key management service has HA.
	 */
	public boolean isKMSHAEnabled(Map<String, Map<String, String>> bpConfigTypeMap) {
		return false;
	}

	public boolean isKerberosEnabledKMS(Map<String, Map<String, String>> bpConfigTypeMap) {
		return false;
	}
}
