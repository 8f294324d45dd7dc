package com.wellerix.migration.cma.commons.security.credentials;

import java.util.Map;

/**
 * Secret store operations keyed by path. Write and patch return the engine-qualified path of the
 * stored secret ({@code <secret engine>/<path>}), which the other operations accept back.
 */
public interface VaultProvider {

    String writeSecret(String path, Map<String, Object> data);

    String patchSecret(String path, Map<String, Object> data);

    /**
     * @return the secret's keys and values as a mutable map, or an empty map when no secret is
     * stored at the path
     */
    Map<String, Object> readSecret(String path);

    void deleteSecret(String path);

    boolean exists(String path);

    String getSecretEngine();
}
