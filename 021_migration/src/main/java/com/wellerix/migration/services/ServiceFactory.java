package com.wellerix.migration.services;

import org.apache.commons.lang3.StringUtils;

/**
 * Gives the config converter of a CM service type. Services without rules of their own, and the
 * empty name, get the default converter.
 */
public class ServiceFactory {

	public static ServiceConverter getService(String cmServiceName) {
		if (StringUtils.equalsIgnoreCase(cmServiceName, "RANGER_KMS")) {
			return new RangerKmsServiceConverter();
		}
		return new ServiceConverter();
	}
}
