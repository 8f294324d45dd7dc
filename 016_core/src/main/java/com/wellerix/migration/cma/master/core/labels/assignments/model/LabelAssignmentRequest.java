/*
 * Carries the IDs, per kind of item, that a label assignment acts on, plus two flags that default
 * to true when built through the no-args constructor.
 */
package com.wellerix.migration.cma.master.core.labels.assignments.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor()
public class LabelAssignmentRequest {
     private List<Long> hiveTableIds;
     private List<Long> hdfsLocationIds;
     private List<Long> ozoneLocationIds;

     private List<Long> hbaseTableIds;
     private List<String> hiveSQLFiles;
     private List<String> oozieJobDefinitionPaths;
     /**
      * A null list here is treated as empty by the Spark assignment code.
      */
     private List<String> sparkExecutionIds;
     private List<Long> cdeAirflowIds;
     private List<Long> rangerPolicyIds;

     private boolean withSubfolders = true;
     private boolean withDependencies = true;
     
}
