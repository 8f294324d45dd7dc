/*
 * Declares secret operations keyed by a path (write, patch, read, delete and existence check),
 * plus the name of the secret engine in use.
 */
package com.wellerix.migration.cma.commons.credentials;

import java.util.Map;

public interface VaultProvider {

    String writeSecret(String path, Map<String, Object> data);

    String patchSecret(String path, Map<String, Object> data);

    Map<String, Object> readSecret(String path);

    void deleteSecret(String path);

    boolean exists(String path);

    String getSecretEngine();
}
