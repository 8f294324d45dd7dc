/*
 * Not-found error with one fixed message describing the expected SERVICE_TYPE::ROLE_TYPE
 * descriptor format.
 */
package com.wellerix.migration.cma.master.commons.sources;

import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;

public class ServiceAndRoleDescriptorParseException extends NotFoundException {

    public ServiceAndRoleDescriptorParseException() {
        // The text is constant, so callers cannot include the rejected descriptor.
        super("Invalid service & role descriptor! Valid format: SERVICE_TYPE::ROLE_TYPE; Valid example: HIVE_ON_TEZ::HIVESERVER2");
    }
}
