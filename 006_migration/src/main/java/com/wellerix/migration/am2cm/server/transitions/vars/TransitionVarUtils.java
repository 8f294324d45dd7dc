/*
 * Converts between plain values and TransitionVarValue records, which hold the value as a JSON
 * string plus its runtime class name. A single shared empty record stands for null or mapping
 * values. Both directions wrap any failure in ApiException after logging it.
 */
package com.wellerix.migration.am2cm.server.transitions.vars;

import com.wellerix.migration.cma.commons.ansible.vars.VarUtils;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarValue;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransitionVarUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(TransitionVarUtils.class);

	/**
	 * One instance is shared by every caller, so callers replace it instead of changing its
	 * fields.
	 */
	public static final TransitionVarValue NULL_ANSIBLE_VAR_VALUE = TransitionVarValue.builder().build();

	public static TransitionVarValue toTransitionVarValue(Object varValue) {
		// Mapping values are not stored as values; the caller keeps them elsewhere and gets this
		// empty record.
		if (null == varValue || VarUtils.isVarMapping(varValue)) {
			return NULL_ANSIBLE_VAR_VALUE;
		}
		try {
			final ObjectMapper objectMapper = new ObjectMapper();
			// Example: Integer 5 becomes varValue "5" with varType "java.lang.Integer", and the
			// String "a" becomes "\"a\"" with "java.lang.String".
			return TransitionVarValue.builder()
					.varValue(objectMapper.writeValueAsString(varValue))
					.varType(varValue.getClass().getName())
					.build();
		} catch (Exception e) {
			LOGGER.error("An error occurred while transform the Object to TransitionVarValue", e);
			throw new ApiException("An error occurred while transform the Object to TransitionVarValue", e);
		}
	}

	public static Object getRealValue(TransitionVarValue transitionVarValue) {
		// A record without a type, or no record at all, reads back as null.
		if (null == transitionVarValue || null == transitionVarValue.getVarType()) {
			return null;
		}
		try {
			final ObjectMapper objectMapper = new ObjectMapper();
			// Deserializes into the stored class, so "5" with java.lang.Integer comes back as 5.
			// Elements inside a collection come back as Jackson's default types, because only the
			// outer class is recorded.
			return objectMapper.readValue(transitionVarValue.getVarValue(), Class.forName(transitionVarValue.getVarType()));
		} catch (Exception e) {
			LOGGER.error("An error occurred while transform back the transitionVarValue to Object", e);
			throw new ApiException("An error occurred while transform back the transitionVarValue to Object", e);
		}
	}
}
