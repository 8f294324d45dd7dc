package com.wellerix.migration.cma.commons.security.credentials;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VaultProvider that keeps every secret in a local PKCS12 keystore file, used when no Vault is
 * configured. Each secret is one secret-key entry whose alias is the namespaced path and whose
 * bytes are the secret's keys and values as JSON; the store and its entries are protected by the
 * keystore password. The file is read on every call and written back whole, so several providers
 * (e.g. a migration run) can work on the same file one after another.
 */
public class InternalKeystoreVaultProvider implements VaultProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(InternalKeystoreVaultProvider.class);

    /** Same engine name as the Vault KV engine, so stored references look alike for both providers. */
    public static final String SECRET_ENGINE = "secret";
    private static final String SECRET_ENGINE_PREFIX = SECRET_ENGINE + "/";
    private static final String KEYSTORE_TYPE = "PKCS12";
    private static final String ENTRY_ALGORITHM = "AES";
    private static final TypeReference<LinkedHashMap<String, Object>> SECRET_TYPE = new TypeReference<>() {};

    private final Path keystorePath;
    private final char[] password;
    private final String namespace;
    private final ObjectMapper objectMapper = new ObjectMapper();

    public InternalKeystoreVaultProvider(String keystorePath, String password, String namespace) {
        this.keystorePath = Path.of(keystorePath);
        this.password = password.toCharArray();
        this.namespace = namespace;
    }

    @Override
    public synchronized String writeSecret(String path, Map<String, Object> data) {
        String relativePath = getSecretPath(path);
        KeyStore keyStore = load();
        putEntry(keyStore, relativePath, data);
        store(keyStore);
        return SECRET_ENGINE_PREFIX + relativePath;
    }

    @Override
    public synchronized String patchSecret(String path, Map<String, Object> data) {
        String relativePath = getSecretPath(path);
        KeyStore keyStore = load();
        Map<String, Object> secret = getEntry(keyStore, relativePath);
        secret.putAll(data);
        putEntry(keyStore, relativePath, secret);
        store(keyStore);
        return SECRET_ENGINE_PREFIX + relativePath;
    }

    @Override
    public synchronized Map<String, Object> readSecret(String path) {
        return getEntry(load(), getSecretPath(path));
    }

    @Override
    public synchronized void deleteSecret(String path) {
        String relativePath = getSecretPath(path);
        KeyStore keyStore = load();
        try {
            if (keyStore.containsAlias(relativePath)) {
                keyStore.deleteEntry(relativePath);
                store(keyStore);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot delete secret " + relativePath + " from " + keystorePath, e);
        }
    }

    @Override
    public boolean exists(String path) {
        return !readSecret(path).isEmpty();
    }

    @Override
    public String getSecretEngine() {
        return SECRET_ENGINE;
    }

    /**
     * A path that already carries the engine prefix (as returned by write/patch) only loses it; any
     * other path goes under the namespace, e.g. "db/pw" becomes "cma/db/pw" for namespace "cma".
     */
    private String getSecretPath(String path) {
        if (path.startsWith(SECRET_ENGINE_PREFIX)) {
            return path.substring(SECRET_ENGINE_PREFIX.length());
        }
        return namespace == null || namespace.isBlank() ? path : namespace + "/" + path;
    }

    private Map<String, Object> getEntry(KeyStore keyStore, String alias) {
        try {
            KeyStore.Entry entry = keyStore.getEntry(alias, new KeyStore.PasswordProtection(password));
            if (entry instanceof KeyStore.SecretKeyEntry secretKeyEntry) {
                return objectMapper.readValue(secretKeyEntry.getSecretKey().getEncoded(), SECRET_TYPE);
            }
            return new LinkedHashMap<>();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Cannot read secret " + alias + " from " + keystorePath, e);
        }
    }

    private void putEntry(KeyStore keyStore, String alias, Map<String, Object> data) {
        try {
            byte[] json = objectMapper.writeValueAsString(data).getBytes(StandardCharsets.UTF_8);
            keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(new SecretKeySpec(json, ENTRY_ALGORITHM)),
                    new KeyStore.PasswordProtection(password));
        } catch (JsonProcessingException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot store secret " + alias + " in " + keystorePath, e);
        }
    }

    private KeyStore load() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            if (Files.exists(keystorePath)) {
                try (InputStream in = Files.newInputStream(keystorePath)) {
                    keyStore.load(in, password);
                }
            } else {
                keyStore.load(null, password);
            }
            return keyStore;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Cannot open internal keystore " + keystorePath, e);
        }
    }

    private void store(KeyStore keyStore) {
        try {
            Path parent = keystorePath.toAbsolutePath().getParent();
            Files.createDirectories(parent);
            Path tmp = Files.createTempFile(parent, keystorePath.getFileName().toString(), ".tmp");
            try (OutputStream out = Files.newOutputStream(tmp)) {
                keyStore.store(out, password);
            }
            Files.move(tmp, keystorePath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            LOGGER.trace("Saved internal keystore {}", keystorePath);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Cannot write internal keystore " + keystorePath, e);
        }
    }
}
