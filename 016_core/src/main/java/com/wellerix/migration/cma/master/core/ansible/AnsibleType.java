/*
 * Picks the Ansible type from which parts a query carries. Transition wins over source, and source
 * wins over target. A query with none of them throws AnsibleTypeNotFoundException, and
 * getAnsibleType never returns CLUSTER.
 */
package com.wellerix.migration.cma.master.core.ansible;

public enum AnsibleType {
  SOURCE, TARGET, CLUSTER, TRANSITION;

  public static AnsibleType getAnsibleType(GenerateAnsibleDataQuery query) {
    if (query == null) {
      throw new IllegalArgumentException("Query cannot be null");
    }
    AnsibleType ansibleType;
    // A query with both source and target but no transition gives SOURCE.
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
