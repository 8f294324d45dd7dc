/*
 * Turns Oozie job properties into views for the REST layer. Scanned and transition-level copies of
 * the same property are merged into one view that carries both the current value and the original
 * value.
 */
package com.wellerix.migration.cma.core.transitions.configuration.oozie.job_properties;

import com.wellerix.migration.cma.commons.domain.scan.workload.OozieJobProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.OozieTransitionJobProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OozieTransitionJobPropertyMapper {
  /**
   * Value and originalValue both start as the same value; the merge step below overwrites one of
   * them when a second copy of the property appears.
   */
  public static OozieTransitionJobPropertyView toOozieTransitionJobPropertyView(OozieJobProperty property) {
    return OozieTransitionJobPropertyView.builder()
      .transitionId(property.getTransitionId())
      .key(property.getKey())
      .value(property.getValue())
      .originalValue(property.getValue())
      .path(property.getPath())
      .build();
  }

  public static List<OozieTransitionJobPropertyView> convertToOozieTransitionJobPropertyViews(
    List<OozieJobProperty> properties) {

    // Keyed by path + "_" + key, so each path/key pair yields one view; the output order follows
    // HashMap iteration and is not stable.
    Map<String, OozieTransitionJobPropertyView> result = new HashMap<>();

    for (OozieJobProperty p : properties) {
      String tmpKey = p.getPath() + "_" + p.getKey();

      // Transition properties provide the current value, other properties the original one
      if (result.containsKey(tmpKey)) {
        // Example: a scanned property /a,x=1 followed by a transition property /a,x=2 gives value
        // 2, originalValue 1 and the transition's id; the reverse input order gives the same
        // result.
        if (p instanceof OozieTransitionJobProperty) {
          result.get(tmpKey).setValue(p.getValue());
          result.get(tmpKey).setTransitionId(p.getTransitionId());
        } else {
          result.get(tmpKey).setOriginalValue(p.getValue());
        }
      } else {
        result.put(tmpKey, toOozieTransitionJobPropertyView(p));
      }
    }

    return result
      .entrySet()
      .stream()
      .map(Map.Entry::getValue)
      .collect(Collectors.toList());
  }
}
