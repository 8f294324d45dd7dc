/*
 * Wraps a map from property name to its final string value, adds lookup of one entry by name, and
 * prints the whole map in toString for logging.
 */
package com.wellerix.migration.blueprints;

import java.util.Map;

public class ConfigTypeValues {

    private Map<String, String> finalConfigProperties;

    public Map<String, String> getFinalConfigProperties() {
	return finalConfigProperties;
    }

    public void setFinalConfigProperties(Map<String, String> finalConfigProperties) {
	this.finalConfigProperties = finalConfigProperties;
    }

    /**
     * The map field starts null, so calling this before setFinalConfigProperties throws
     * NullPointerException.
     */
    public String getIndividualFinalConfigProperty(String propertyName) {
	return this.finalConfigProperties.get(propertyName);
    }

    @Override
    public String toString(){
	String msg = "[ConfigTypeValues] finalConfigProperties="+this.finalConfigProperties;
	return msg;
    }

}
