/*
 * Names the three shapes a GenerateAnsibleDataQuery can take and picks one from which sides the
 * query sets.
 */
package com.wellerix.migration.cma.core.ansible;

public enum AnsibleType {
    SOURCE,
    TARGET,
    TRANSITION;

    public static AnsibleType getAnsibleType(GenerateAnsibleDataQuery query) {
        if (query == null) {
            throw new IllegalArgumentException("Query cannot be null");
        }

        AnsibleType ansibleType;
        // Transition wins over source and target, and source wins over target. For example, a
        // query with source and target but no transition is SOURCE.
        if (query.getTransition() != null) {
            ansibleType = TRANSITION;
        } else if (query.getSource() != null) {
            ansibleType = SOURCE;
        } else if (query.getTarget() != null) {
            ansibleType = TARGET;
        } else {
            throw new AnsibleTypeNotFoundException();
        }

        return ansibleType;
    }
}
