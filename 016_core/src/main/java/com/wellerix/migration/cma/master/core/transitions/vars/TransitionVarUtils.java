/*
 * Converts between plain objects and TransitionVarValue, keeping strings as they are and
 * serializing other objects to Jackson JSON together with their runtime class name so that
 * getRealValue can read them back.
 */
package com.wellerix.migration.cma.master.core.transitions.vars;

import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVarValue;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.VarUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

public class TransitionVarUtils {

  /**
   * A single shared sentinel stands for both null and var mappings, and callers detect it with
   * equals.
   */
  public static final TransitionVarValue NULL_ANSIBLE_VAR_VALUE = TransitionVarValue.builder().build();

  private TransitionVarUtils() {}

  public static TransitionVarValue toTransitionVarValue(Object varValue) {
    if (varValue == null || VarUtils.isVarMapping(varValue)) {
      return NULL_ANSIBLE_VAR_VALUE;
    }
    try {
      ObjectMapper objectMapper = new ObjectMapper();
      return TransitionVarValue.builder()
        .varValue(varValue instanceof String
                  ? varValue.toString()
                  : objectMapper.writeValueAsString(varValue))
        .varType(varValue.getClass().getName())
        .build();
    } catch (Exception e) {
      throw new ApiException("An error occurred while transform the Object to TransitionVarValue", e);
    }
  }

  public static Object getRealValue(TransitionVarValue transitionVarValue) {
    if (transitionVarValue == null || transitionVarValue.getVarValue() == null) {
      return null;
    }
    try {
      // Strings are returned without parsing, since plain text such as abc is not valid JSON.
      if (Objects.equals(String.class.getName(), transitionVarValue.getVarType())) {
        return transitionVarValue.getVarValue();
      }
      ObjectMapper objectMapper = new ObjectMapper();
      return objectMapper.readValue(
        transitionVarValue.getVarValue(),
        Class.forName(transitionVarValue.getVarType()));
    } catch (Exception e) {
      throw new ApiException("An error occurred while transform back the transitionVarValue to Object", e);
    }
  }

}
