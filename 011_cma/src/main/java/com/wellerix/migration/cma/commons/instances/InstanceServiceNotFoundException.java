/*
 * Not-found exception for a missing instance service; its message names the instance type and
 * class that were asked for, both formatted through their toString, or is fixed when neither is
 * given.
 */
package com.wellerix.migration.cma.commons.instances;

import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.commons.exceptions.NotFoundException;

public class InstanceServiceNotFoundException extends NotFoundException {
    public <T> InstanceServiceNotFoundException() {
        super("Instance service not found!!");
    }

    public <T> InstanceServiceNotFoundException(CmaInstanceType cmaInstanceType, Class<T> managedServerClass) {
        super("Instance service (instanceType: %s, class: %s) not found!".formatted(cmaInstanceType, managedServerClass));
    }
}
