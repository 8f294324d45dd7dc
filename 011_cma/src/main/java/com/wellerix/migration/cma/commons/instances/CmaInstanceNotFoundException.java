/*
 * Not-found exception for CMA instances; each constructor builds its message from what was looked
 * up, the instance id or the instance type, or uses a fixed message when nothing is given.
 */
package com.wellerix.migration.cma.commons.instances;

import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class CmaInstanceNotFoundException extends NotFoundException {
    public CmaInstanceNotFoundException() {
        super("CMA instance not found");
    }

    public CmaInstanceNotFoundException(String cmaInstanceId) {
        super("CMA instance not found with instanceId %s!".formatted(cmaInstanceId));
    }

    public CmaInstanceNotFoundException(CmaInstanceType cmaInstanceType) {
        super("CMA instance not found with instanceType %s!".formatted(cmaInstanceType));
    }
}
