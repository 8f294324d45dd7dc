/*
 * Serializable server abstraction exposing just a URL; both rest server types implement it.
 */
package com.wellerix.migration.cma.master.commons.clients;

import java.io.Serializable;

public interface RestServer extends Serializable {
    String getServerUrl();
}
