/*
 * Named marker strings, held in value, for config mapping results.
 */
package com.wellerix.migration;

public enum ConfigMappingValue {
	NOT_FOUND("NOT FOUND"), CONFIG_REMOVED("CONFIG REMOVED");

	public final String value;

	private ConfigMappingValue(String value) {
		this.value = value;
	}
}
