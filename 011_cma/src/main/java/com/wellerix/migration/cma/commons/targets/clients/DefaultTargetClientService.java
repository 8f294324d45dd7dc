/*
 * Extends TargetClientService so that each default implementation can state the target types it
 * serves.
 */
package com.wellerix.migration.cma.commons.targets.clients;

import com.wellerix.migration.cma.commons.targets.TargetClientService;
import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import java.util.Set;

public interface DefaultTargetClientService extends TargetClientService
{

    /**
     * The CM service returns CDP_PVC_BASE and CDP_PVC here, and the Control Plane service returns
     * CDP_PC.
     */
    Set<TargetTypeId> getSupportedTargetIds();

}
