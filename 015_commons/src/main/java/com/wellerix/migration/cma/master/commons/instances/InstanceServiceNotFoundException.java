/*
 * Signals that no instance service was found for a pair of instance type and service class, and
 * writes both into the not-found message.
 */
package com.wellerix.migration.cma.master.commons.instances;

import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class InstanceServiceNotFoundException extends NotFoundException {

    public <T> InstanceServiceNotFoundException(CmaInstanceType cmaInstanceType, Class<T> clazz) {
        super("Instance service (instanceType: %s, class: %s) not found!".formatted(cmaInstanceType, clazz));
    }

}
