/*
 * Wraps the application's static restart call in a bean so the controller can receive it by
 * injection.
 */
package com.wellerix.migration.cma.authorization.server.web.restart;

import com.wellerix.migration.cma.authorization.server.AuthorizationServerApplication;

import org.springframework.stereotype.Service;

@Service
public class RestartService {

	public void restartServer() {
		AuthorizationServerApplication.restart();
	}
}
