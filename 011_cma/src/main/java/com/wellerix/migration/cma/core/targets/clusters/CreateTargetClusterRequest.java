/*
 * Request body for creating a target cluster; Jakarta Bean Validation rejects it when any of the
 * three fields is null.
 */
package com.wellerix.migration.cma.core.targets.clusters;

import com.wellerix.migration.cma.core.targets.model.TargetClusterConfig;

import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CreateTargetClusterRequest {
   @NotNull
   private String targetTypeId;
   @NotNull
   private String targetClusterId;
   @NotNull
   private TargetClusterConfig targetClusterConfig;

}
