package com.wellerix.migration.cma.core.transitions.vars;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionVarValue;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.utils.VarUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities class to transform the Object to TransitionVarValue and viceversa.
 */
public class TransitionVarUtils {

    /**
     * Logger object.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionVarUtils.class);

    /**
     * Default empty object
     */
    public static final TransitionVarValue NULL_ANSIBLE_VAR_VALUE =
            TransitionVarValue.builder().build();

    /**
     * Converts an Object value to a TransitionVarValue object.
     * @param varValue to be converted.
     * @return the Object TransitionVarValue.
     */
    public static TransitionVarValue toTransitionVarValue(Object varValue) {
        // Null and mapping values both become the shared empty constant, which getRealValue turns
        // back into null.
        if (varValue == null || VarUtils.isVarMapping(varValue)) {
            return NULL_ANSIBLE_VAR_VALUE;
        }
        try {
            // Strings are stored as they are. Any other value is stored as JSON together with its
            // class name so getRealValue can rebuild it. For example, Integer 8080 becomes
            // varValue "8080" with varType "java.lang.Integer".
            ObjectMapper objectMapper = new ObjectMapper();
            return TransitionVarValue.builder()
                    .varValue(varValue instanceof String ?
                            varValue.toString() :
                            objectMapper.writeValueAsString(varValue))
                    .varType(varValue.getClass().getName())
                    .build();
        } catch (Exception e) {
            LOGGER.error("An error occurred while transform the Object to TransitionVarValue", e);
            // Any serialization failure reaches the caller as an ApiException.
            throw new ApiException("An error occurred while transform the Object to TransitionVarValue", e);
        }
    }

    /**
     * Returns the Object value for the transitionVarValue received as parameter.
     * @param transitionVarValue the transitionVarValue which the value will be deserialized.
     * @return the Object instance of the TransitionVarValue received as parameter.
     */
    public static Object getRealValue(TransitionVarValue transitionVarValue) {
        // This is the inverse of toTransitionVarValue, and an empty value gives null.
        if (transitionVarValue == null || transitionVarValue.getVarValue() == null) {
            return null;
        }
        try {
            // Strings were never JSON-encoded, so they are returned as they are. Parsing text like
            // abc as JSON would fail.
            if (Objects.equals(String.class.getName(), transitionVarValue.getVarType())) {
                return transitionVarValue.getVarValue();
            }
            ObjectMapper objectMapper = new ObjectMapper();
            // The stored type name must be a class that can be loaded here, or the call throws
            // ApiException.
            return objectMapper.readValue(transitionVarValue.getVarValue(),
                    Class.forName(transitionVarValue.getVarType()));
        } catch (Exception e) {
            LOGGER.error("An error occurred while transform back the transitionVarValue to Object", e);
            throw new ApiException("An error occurred while transform back the transitionVarValue to Object", e);
        }
    }
}
