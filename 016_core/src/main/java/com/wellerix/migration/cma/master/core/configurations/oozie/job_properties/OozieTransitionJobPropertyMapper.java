/*
 * Turns stored Oozie job properties into view objects. A source property and its transition
 * override that share a path and key are merged into one view, which carries both the current
 * value and the original value.
 */
package com.wellerix.migration.cma.master.core.configurations.oozie.job_properties;

import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieJobProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.OozieTransitionJobProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class OozieTransitionJobPropertyMapper {

    private OozieTransitionJobPropertyMapper() {
        // Utility class, not meant to be instantiated
    }

    /**
     * value and originalValue start out equal; the list merge below changes one of them when a
     * second property with the same path and key arrives.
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

    /**
     * Properties are merged on path + "_" + key. For example, a source property (/wf, queue,
     * default) and a transition property (/wf, queue, prod) give one view with value prod,
     * originalValue default, and the transition's id. Input order does not matter: the second
     * property sets the value and transitionId if it is a transition property, and the original
     * value if it is not. The output order follows HashMap iteration, so it is not stable.
     */
    public static List<OozieTransitionJobPropertyView> convertToOozieTransitionJobPropertyViews(List<OozieJobProperty> properties) {
        Map<String, OozieTransitionJobPropertyView> result = new HashMap<>();
        for (OozieJobProperty p : properties) {
            String tmpKey = p.getPath() + "_" + p.getKey();
            if (result.containsKey(tmpKey)) {
                //It means the original value has been edited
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
        return result.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
    }
}
