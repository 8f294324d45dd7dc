/*
 * Registers a REST controller bean named "Auth Permission" that maps no requests.
 */
package com.wellerix.migration.cma.authorization.server.web.permissions;

import org.springframework.web.bind.annotation.RestController;

@RestController(value = "Auth Permission")
public class PermissionController {
}
