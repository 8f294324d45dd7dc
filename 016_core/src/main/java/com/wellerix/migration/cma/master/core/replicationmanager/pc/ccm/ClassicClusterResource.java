/*
 * Declares a REST resource class restricted to callers holding ROLE_CMA_MIGRATOR.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.pc.ccm;

import com.wellerix.migration.cma.master.commons.core.RestResource;

import jakarta.annotation.security.RolesAllowed;

@RestResource
@RolesAllowed("ROLE_CMA_MIGRATOR")
public class ClassicClusterResource {
}
