package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hcfs.cli.session.KerberosGlobalState;
import com.wellerix.utils.hms.mirror.domain.KerberosCredential;

import java.io.IOException;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import lombok.extern.slf4j.Slf4j;

import org.apache.hadoop.security.UserGroupInformation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Centralized manager for Kerberos authentication across all components.
 * Supports both keytab and password-based authentication.
 *
 * Handles Java/Kerberos differences between Linux (MIT Kerberos) and macOS (Heimdal).
 *
 * <p>For keytab authentication, uses Hadoop's {@link UserGroupInformation} API
 * to create an isolated UGI that doesn't pollute the process-wide Kerberos context.</p>
 *
 * <p>For password authentication, uses JAAS LoginContext to create an isolated Subject.</p>
 *
 * <p>Credentials are cached with TTL and only re-authenticated when they expire.</p>
 *
 * Reference: org.apache.hadoop.security.UserGroupInformation
 */
@Slf4j
@Component
public class KerberosAuthenticationManager {

    /**
     * Both services may be null because injection is optional. Keytab extraction and password
     * decryption each check for null and fail the login instead.
     */
    private final KerberosCredentialService kerberosCredentialService;
    private final KerberosCredentialPasswordService kerberosCredentialPasswordService;

    /**
     * Cache of authenticated UserGroupInformation instances (keytab auth).
     * Key: KerberosCredential.getKey()
     */
    private final Map<String, CachedUgi> ugiCache = new ConcurrentHashMap<>();

    /**
     * Cache of authenticated JAAS Subjects (password auth).
     * Key: KerberosCredential.getKey()
     */
    private final Map<String, CachedSubject> subjectCache = new ConcurrentHashMap<>();

    /**
     * Cache of temporary keytab files to avoid extracting on every request.
     * Key: KerberosCredential.getKey()
     */
    private final Map<String, Path> keytabTempFiles = new ConcurrentHashMap<>();

    /**
     * Default ticket lifetime in minutes (used for TTL calculation).
     */
    private static final int TICKET_LIFETIME_MINUTES = 60;

    /**
     * Platform detection - macOS uses Heimdal Kerberos, Linux uses MIT Kerberos.
     */
    private static final boolean IS_MACOS = System.getProperty("os.name", "")
        .toLowerCase().contains("mac");

    /**
     * Constructor with optional dependencies.
     *
     * @param kerberosCredentialService service for extracting keytabs (optional)
     * @param kerberosCredentialPasswordService service for decrypting passwords (optional)
     */
    public KerberosAuthenticationManager(
            @Autowired(required = false) KerberosCredentialService kerberosCredentialService,
            @Autowired(required = false) KerberosCredentialPasswordService kerberosCredentialPasswordService) {
        this.kerberosCredentialService = kerberosCredentialService;
        this.kerberosCredentialPasswordService = kerberosCredentialPasswordService;
    }

    /**
     * Executes an action with the specified Kerberos credential.
     * Automatically uses the appropriate authentication method based on the credential's AuthType.
     *
     * <p><b>Keytab authentication:</b> Uses Hadoop's UserGroupInformation to create an
     * isolated UGI that doesn't pollute the process-wide Kerberos context.</p>
     *
     * <p><b>Password authentication:</b> Uses JAAS Subject (isolated from global context).</p>
     *
     * @param credential the Kerberos credential to authenticate with (must not be null)
     * @param action the action to execute with Kerberos context
     * @param <T> the return type of the action
     * @return the result of the action
     * @throws Exception if authentication fails or the action throws an exception
     */
    public <T> T executeWithKerberos(KerberosCredential credential, PrivilegedExceptionAction<T> action) throws Exception {
        if (credential == null) {
            throw new IllegalArgumentException("KerberosCredential cannot be null");
        }
        // Every auth type other than KEYTAB, including a null one, takes the password path.
        return credential.getAuthType() == KerberosCredential.AuthType.KEYTAB
            ? executeWithKeytab(credential, action)
            : executeWithPassword(credential, action);
    }

    /**
     * Executes an action using keytab authentication with an isolated UserGroupInformation.
     *
     * @param credential the keytab credential
     * @param action the action to execute
     * @return the result of the action
     */
    private <T> T executeWithKeytab(KerberosCredential credential, PrivilegedExceptionAction<T> action) throws Exception {
        UserGroupInformation ugi = getOrCreateUgi(credential);

        log.debug("Executing action with isolated UGI: {} (auth method: {})",
            ugi.getUserName(), ugi.getAuthenticationMethod());

        // doAs() runs the action in the security context of this UGI
        try {
            return ugi.doAs(action);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before wrapping, so callers up the stack can still
            // see it.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Kerberos action interrupted", e);
        }
    }

    /**
     * Executes an action using password authentication with an isolated JAAS Subject.
     *
     * @param credential the password credential
     * @param action the action to execute
     * @return the result of the action
     */
    private <T> T executeWithPassword(KerberosCredential credential, PrivilegedExceptionAction<T> action) throws Exception {
        Subject subject = getOrCreateSubject(credential);

        // Subject.doAs wraps checked exceptions from the action in PrivilegedActionException.
        // Callers therefore see different exception types depending on auth type.
        log.debug("Executing action with JAAS Subject for principal: {}",
            credential.getPrincipal());

        // Subject.doAs() runs the action with the authenticated principal's tickets
        return Subject.doAs(subject, action);
    }

    /**
     * Gets or creates an isolated UserGroupInformation for keytab authentication.
     * Caches the UGI and reuses it if it hasn't expired.
     *
     * <p>Uses {@link UserGroupInformation#loginUserFromKeytabAndReturnUGI} to create
     * an isolated UGI that doesn't pollute the process-wide Kerberos context.</p>
     *
     * @param credential the keytab credential
     * @return an isolated UserGroupInformation instance
     * @throws IOException if authentication fails
     */
    private UserGroupInformation getOrCreateUgi(KerberosCredential credential) throws IOException {
        String cacheKey = credential.getKey();

        // Check cache
        CachedUgi cached = ugiCache.get(cacheKey);
        // A hit requires an entry less than TICKET_LIFETIME_MINUTES old. Older entries fall
        // through to a fresh keytab login.
        if (cached != null && !cached.isExpired()) {
            log.debug("Using cached isolated UGI for credential: {}, principal: {}",
                credential.getName(), credential.getPrincipal());

            // Even cached UGI needs relogin check if TGT is near expiration
            UserGroupInformation ugi = cached.ugi();
            // Relogin uses the keytab path the UGI was created with. The temp keytab for this key
            // must therefore stay on disk for as long as the UGI is cached; invalidate removes
            // both together.
            ugi.checkTGTAndReloginFromKeytab();
            return ugi;
        }

        // Remove any stale keytab temp file for this credential
        cleanupKeytabTempFile(cacheKey);

        // Resolve keytab path
        String keytabFilePath = resolveKeytabPath(credential);
        // The old temp file was removed just above, so a fresh copy is extracted here. Null means
        // there is no keytab id, no credential service, or a failed extraction.
        if (keytabFilePath == null) {
            throw new KerberosAuthenticationException(
                "Keytab not found for credential: " + credential.getKey(), null);
        }

        // Configure Java Kerberos properties (platform-specific)
        configureKerberosSystemProperties();
        KerberosGlobalState.ensureInitialized();

        log.info("Creating isolated UGI for principal: {} using keytab: {}",
            credential.getPrincipal(), keytabFilePath);

        // Create an isolated UGI using Hadoop's API
        // This doesn't set it as the "current" UGI for the process
        UserGroupInformation ugi = UserGroupInformation.loginUserFromKeytabAndReturnUGI(
            credential.getPrincipal(),
            keytabFilePath
        );

        // Cache the UGI
        ugiCache.put(cacheKey, new CachedUgi(ugi, LocalDateTime.now()));

        log.info("Authenticated Kerberos principal: {} for credential: {} " +
            "(isolated UGI, macOS/Heimdal: {})",
            credential.getPrincipal(), credential.getName(), IS_MACOS);

        return ugi;
    }

    /**
     * Gets or creates a cached JAAS Subject for password authentication.
     *
     * @param credential the password credential
     * @return the Subject
     */
    private Subject getOrCreateSubject(KerberosCredential credential) {
        String cacheKey = credential.getKey();

        // Check cache
        CachedSubject cached = subjectCache.get(cacheKey);
        // A cached Subject is reused without any renewal. After TICKET_LIFETIME_MINUTES a new
        // password login is made.
        if (cached != null && !cached.isExpired()) {
            log.debug("Using cached JAAS Subject for credential: {}, principal: {}",
                credential.getName(), credential.getPrincipal());
            return cached.subject();
        }

        // Authenticate and cache
        Subject subject = authenticateWithPassword(credential);
        subjectCache.put(cacheKey, new CachedSubject(subject, LocalDateTime.now()));

        log.info("Authenticated Kerberos principal: {} for credential: {} (JAAS/Password)",
            credential.getPrincipal(), credential.getName());

        return subject;
    }

    /**
     * Tests if a Kerberos credential can authenticate successfully.
     *
     * @param credential the Kerberos credential to test
     * @return true if authentication succeeded, false otherwise
     */
    public boolean testAuthentication(KerberosCredential credential) {
        try {
            if (credential.getAuthType() == KerberosCredential.AuthType.KEYTAB) {
                // For keytab, try to get/create UGI which will authenticate
                UserGroupInformation ugi = getOrCreateUgi(credential);
                // This goes through the cache, so an unexpired entry passes without a new login. A
                // successful test leaves its result cached for later actions.
                return ugi != null && ugi.hasKerberosCredentials();
            } else {
                // For password, try to authenticate via JAAS
                Subject subject = getOrCreateSubject(credential);
                return subject != null && !subject.getPrincipals().isEmpty();
            }
        } catch (Exception e) {
            log.warn("Kerberos authentication test failed for principal {}: {}",
                credential.getPrincipal(), e.getMessage(), e);
            return false;
        }
    }

    /**
     * Invalidates cached credentials for a specific credential ID.
     * Useful when credential settings change.
     *
     * @param credentialKey the credential key to invalidate
     */
    public void invalidate(String credentialKey) {
        // Both caches are cleared because the same key may have been stored under either auth
        // type.
        CachedUgi removedUgi = ugiCache.remove(credentialKey);
        CachedSubject removedSubject = subjectCache.remove(credentialKey);
        if (removedUgi != null || removedSubject != null) {
            log.debug("Invalidated Kerberos cache for credential: {}", credentialKey);
        }

        // Clean up temp keytab file
        cleanupKeytabTempFile(credentialKey);
    }

    /**
     * Invalidates all cached credentials.
     * Useful during shutdown or when configuration changes globally.
     */
    public void invalidateAll() {
        // Temp keytabs are deleted before the map is cleared. Clearing first would lose the paths
        // needed to delete them.
        ugiCache.clear();
        subjectCache.clear();

        // Clean up all temp keytab files
        keytabTempFiles.values().forEach(this::deleteKeytabTempFile);
        keytabTempFiles.clear();

        log.info("Invalidated all cached Kerberos credentials");
    }

    /**
     * Authenticates using password with JAAS.
     * Creates an isolated JAAS Subject that doesn't pollute the global Kerberos context.
     *
     * @param credential the password credential
     * @return the authenticated JAAS Subject
     */
    private Subject authenticateWithPassword(KerberosCredential credential) {
        String decryptedPassword = null;

        try {
            // Decrypt password in memory only
            if (credential.getEncryptedPassword() != null && kerberosCredentialPasswordService != null) {
                KerberosCredential clonedCredential = credential.clone();
                kerberosCredentialPasswordService.decryptPasswords(clonedCredential);
                decryptedPassword = clonedCredential.getEncryptedPassword();
            }

            // This exception is unchecked and not a LoginException, so it leaves the catch below
            // unwrapped.
            if (decryptedPassword == null || decryptedPassword.isEmpty()) {
                throw new KerberosAuthenticationException(
                    "Password not set for credential: " + credential.getKey(), null);
            }

            // Configure Java Kerberos properties (platform-specific)
            configureKerberosSystemProperties();

            // Create JAAS configuration
            Configuration jaasConfig = createJaasConfigurationForPassword(credential);

            // Create callback handler with decrypted password
            CallbackHandler callbackHandler = createCallbackHandler(credential, decryptedPassword);

            // Authenticate via JAAS - creates isolated Subject
            LoginContext loginContext = new LoginContext("KerberosLogin", null, callbackHandler, jaasConfig);
            loginContext.login();

            return loginContext.getSubject();

        } catch (LoginException e) {
            log.error("Kerberos login failed for principal {}: {}",
                credential.getPrincipal(), e.getMessage(), e);
            throw new KerberosAuthenticationException(
                "Kerberos authentication failed for principal: " + credential.getPrincipal() +
                " - " + e.getMessage(), e);
        }
    }

    /**
     * Resolves the keytab path from the credential, extracting to temp file if needed.
     * Reuses existing temp file if it still exists.
     *
     * @param credential the credential
     * @return path to the keytab file, or null if not found
     */
    private String resolveKeytabPath(KerberosCredential credential) {
        String keytabId = credential.getKeytabId();
        // A null or blank keytab id yields null, which the caller turns into
        // KerberosAuthenticationException.
        if (keytabId != null && !keytabId.isBlank()) {
            // Check if we already have a temp file for this credential
            String cacheKey = credential.getKey();
            Path existingPath = keytabTempFiles.get(cacheKey);
            // A recorded path is reused only while the file still exists. Otherwise the keytab is
            // extracted again and the map entry replaced.
            if (existingPath != null && java.nio.file.Files.exists(existingPath)) {
                log.debug("Reusing existing keytab temp file: {}", existingPath);
                return existingPath.toString();
            }

            // Extract keytab via the credential service
            if (kerberosCredentialService == null) {
                log.error("KerberosCredentialService not available, cannot extract keytab");
                return null;
            }

            try {
                Path tempFilePath = kerberosCredentialService.extractKeytabToTemp(keytabId);
                // Extraction that returns null or a path with no file is treated like an
                // extraction error: the method returns null rather than throwing.
                if (tempFilePath == null || !java.nio.file.Files.exists(tempFilePath)) {
                    log.error("Failed to extract keytab {} for credential {}", keytabId, credential.getKey());
                    return null;
                }

                // Store temp file for cleanup later; a path another thread stored first wins while its file exists
                Path storedPath = keytabTempFiles.merge(cacheKey, tempFilePath,
                        (stored, fresh) -> java.nio.file.Files.exists(stored) ? stored : fresh);
                if (!storedPath.equals(tempFilePath)) {
                    deleteKeytabTempFile(tempFilePath);
                    return storedPath.toString();
                }
                log.debug("Extracted keytab to temp file: {}", tempFilePath);
                return tempFilePath.toString();

            } catch (Exception e) {
                log.error("Error extracting keytab: {}", e.getMessage(), e);
                return null;
            }
        }
        return null;
    }

    /**
     * Configures Java system properties for platform-appropriate Kerberos behavior.
     * <ul>
     *   <li>Linux (MIT Kerberos): Let krb5.conf handle all settings</li>
     *   <li>macOS (Heimdal): Disable automatic referrals</li>
     * </ul>
     */
    private void configureKerberosSystemProperties() {
        // These are JVM-wide properties and are set again on every login, so they affect all
        // Kerberos use in the process. useSubjectCredsOnly=false lets GSS look up credentials
        // beyond the current Subject.
        if (IS_MACOS) {
            // macOS uses Heimdal Kerberos; disable automatic referrals
            System.setProperty("sun.security.krb5.disableReferrals", "true");
        }

        // Set the useSubjectCredsOnly system property for JAAS
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
    }

    /**
     * Creates JAAS configuration for password-based Kerberos authentication.
     *
     * @param credential the password credential
     * @return JAAS Configuration object
     */
    private Configuration createJaasConfigurationForPassword(KerberosCredential credential) {
        return new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                // The options are rebuilt on each lookup, so a change to kerberos.debug takes
                // effect at the next login.
                Map<String, String> options = new HashMap<>();

                // Set principal - required by JAAS
                options.put("principal", credential.getPrincipal());

                // Enable refresh of krb5.conf if it changes
                options.put("refreshKrb5Config", "true");

                // Enable debug if system property is set
                String debugKerberos = System.getProperty("kerberos.debug", "false");
                options.put("debug", debugKerberos);

                // JAAS-specific settings for password auth
                options.put("useKeyTab", "false");
                options.put("storeKey", "false");
                options.put("useTicketCache", "false");
                options.put("doNotPrompt", "false");  // Allow password callback

                log.debug("JAAS configuration for password auth: principal={}", credential.getPrincipal());

                return new AppConfigurationEntry[]{
                    new AppConfigurationEntry(
                        "com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                        options
                    )
                };
            }
        };
    }

    /**
     * Creates a CallbackHandler for providing the password to JAAS.
     *
     * @param credential the credential
     * @param decryptedPassword the decrypted password
     * @return CallbackHandler
     */
    private CallbackHandler createCallbackHandler(KerberosCredential credential, String decryptedPassword) {
        // Name and password callbacks are answered from the credential. Any other callback type is
        // rejected, which ends the login.
        return callbacks -> {
            for (Callback callback : callbacks) {
                if (callback instanceof NameCallback) {
                    NameCallback nameCallback = (NameCallback) callback;
                    nameCallback.setName(credential.getPrincipal());
                } else if (callback instanceof PasswordCallback) {
                    PasswordCallback passwordCallback = (PasswordCallback) callback;
                    // A new char array is created on each request from the same decrypted string.
                    passwordCallback.setPassword(decryptedPassword.toCharArray());
                } else {
                    throw new UnsupportedCallbackException(callback,
                        "Unsupported callback type: " + callback.getClass().getName());
                }
            }
        };
    }

    /**
     * Cleans up the temp keytab file for a credential.
     *
     * @param cacheKey the credential key
     */
    private void cleanupKeytabTempFile(String cacheKey) {
        Path tempFile = keytabTempFiles.remove(cacheKey);
        if (tempFile != null) {
            deleteKeytabTempFile(tempFile);
        }
    }

    /**
     * Deletes a temporary keytab file.
     *
     * @param tempFile the temp file path
     */
    private void deleteKeytabTempFile(Path tempFile) {
        try {
            // A file that is already gone is not an error. Delete failures are only logged, and
            // the map entry has already been removed by then.
            if (java.nio.file.Files.exists(tempFile)) {
                java.nio.file.Files.delete(tempFile);
                log.debug("Deleted keytab temp file: {}", tempFile);
            }
        } catch (IOException e) {
            log.warn("Failed to delete keytab temp file {}: {}", tempFile, e.getMessage());
        }
    }

    /**
     * Cached UserGroupInformation with authentication timestamp.
     */
    private record CachedUgi(UserGroupInformation ugi, LocalDateTime authenticatedAt) {
        boolean isExpired() {
            // UGI also relogs in via checkTGTAndReloginFromKeytab() when reused from cache
            return authenticatedAt.plusMinutes(TICKET_LIFETIME_MINUTES).isBefore(LocalDateTime.now());
        }
    }

    /**
     * Cached JAAS Subject with authentication timestamp.
     */
    private record CachedSubject(Subject subject, LocalDateTime authenticatedAt) {
        boolean isExpired() {
            // This uses the same fixed 60-minute window as CachedUgi, with no renewal while the
            // entry is valid.
            return authenticatedAt.plusMinutes(TICKET_LIFETIME_MINUTES).isBefore(LocalDateTime.now());
        }
    }

    /**
     * Exception thrown when Kerberos authentication fails.
     */
    public static class KerberosAuthenticationException extends RuntimeException {
        public KerberosAuthenticationException(String message, Throwable cause) {
            // Unchecked, so it passes through executeWithKerberos and testAuthentication's catch
            // without being declared.
            super(message, cause);
        }
    }
}
