/*
 * Manages stored Kerberos credentials and the keytab files attached to them, keeping the
 * repository record and the keytab store in step. Saving recomputes the hasKeytab and hasPassword
 * flags, deleting a credential removes its keytab first, and replacing a keytab stores the new one
 * before the old one is discarded. Authentication tests choose a keytab or password path from the
 * credential's auth type, time the check, and write the outcome back through save. Keytab bytes
 * never pass through this class except on upload; extraction, metadata and temp-file cleanup are
 * handed straight to the storage service.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.KerberosCredential;
import com.wellerix.utils.hms.mirror.domain.KeytabMetadata;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.KerberosCredentialRepository;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.apache.hadoop.security.UserGroupInformation;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * The bean exists only when hms-mirror.rocksdb.enabled is exactly "true"; if the property is
 * missing, no bean is created, and neither is anything that requires this one.
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
@Slf4j
public class KerberosCredentialService {

    private final KerberosCredentialRepository repository;
    private final KeytabStorageService keytabStorageService;
    private final KerberosAuthenticationManager kerberosAuthenticationManager;

    /**
     * The authentication manager is injected lazily, so Spring supplies a proxy and resolves the
     * real bean only on the first testAuthentication call.
     */
    public KerberosCredentialService(KerberosCredentialRepository repository,
                                     KeytabStorageService keytabStorageService,
                                     @Lazy KerberosAuthenticationManager kerberosAuthenticationManager) {
        this.repository = repository;
        this.keytabStorageService = keytabStorageService;
        this.kerberosAuthenticationManager = kerberosAuthenticationManager;
    }

    /**
     * Both flags are derived from the fields on every save, so any value the caller set is
     * overwritten; an empty keytabId or password counts as absent, just as null does.
     */
    public KerberosCredential save(KerberosCredential credential) throws RepositoryException {
        // Update hasKeytab/hasPassword flags
        credential.setHasKeytab(credential.getKeytabId() != null && !credential.getKeytabId().isEmpty());
        credential.setHasPassword(credential.getEncryptedPassword() != null && !credential.getEncryptedPassword().isEmpty());

        return repository.save(credential);
    }

    public Optional<KerberosCredential> load(String key) throws RepositoryException {
        return repository.findByKey(key);
    }

    /**
     * The result is a fresh list sorted by name ignoring case, so "alpha", "Beta", "gamma" come
     * back in that order; every credential needs a non-null name, or the comparator throws.
     */
    public List<KerberosCredential> list() throws RepositoryException {
        Map<String, KerberosCredential> credentialsMap = repository.findAll();
        List<KerberosCredential> credentials = new ArrayList<>(credentialsMap.values());
        credentials.sort(Comparator.comparing(KerberosCredential::getName, String.CASE_INSENSITIVE_ORDER));
        return credentials;
    }

    /**
     * An unknown key returns false and leaves keytab storage alone; for a known key the keytab is
     * removed before the record, and the method returns whatever deleteById reports.
     */
    public boolean delete(String key) throws RepositoryException {
        Optional<KerberosCredential> credential = repository.findByKey(key);
        if (credential.isPresent()) {
            // Delete associated keytab if present
            if (credential.get().getKeytabId() != null) {
                keytabStorageService.deleteKeytab(credential.get().getKeytabId());
            }
            return repository.deleteById(key);
        }
        return false;
    }

    public boolean exists(String key) throws RepositoryException {
        return repository.existsById(key);
    }

    // Keytab operations
    public KeytabStorageService.KeytabUploadResult uploadKeytab(MultipartFile file) throws IOException {
        // A random UUID is used as the id, so uploading the same file twice stores two separate
        // keytabs; the whole file is read into memory before it is stored.
        String keytabId = UUID.randomUUID().toString();
        byte[] keytabData = file.getBytes();
        String originalFilename = file.getOriginalFilename();
        return keytabStorageService.storeKeytab(keytabId, keytabData, originalFilename);
    }

    /**
     * Replaces the credential's keytab and switches it to KEYTAB auth. An unknown key raises
     * IllegalArgumentException before anything is touched. The old keytab is deleted after the
     * new one is stored and the credential is saved.
     */
    public KerberosCredential uploadKeytabForCredential(String credentialKey, MultipartFile file)
            throws IOException, RepositoryException {
        Optional<KerberosCredential> optCredential = repository.findByKey(credentialKey);
        if (optCredential.isEmpty()) {
            throw new IllegalArgumentException("Credential not found: " + credentialKey);
        }

        KerberosCredential credential = optCredential.get();

        // The old id is captured before the credential is overwritten, so it can be deleted once
        // the save succeeds; if the save throws, the old keytab is still in place and the
        // persisted record still points to it.
        String oldKeytabId = credential.getKeytabId();

        // Upload new keytab
        KeytabStorageService.KeytabUploadResult result = uploadKeytab(file);

        // Update credential
        credential.setKeytabId(result.getKeytabId());
        credential.setKeytabFilename(result.getFilename());
        credential.setHasKeytab(true);
        credential.setAuthType(KerberosCredential.AuthType.KEYTAB);

        KerberosCredential saved = save(credential);

        // Delete old keytab if exists
        if (oldKeytabId != null) {
            keytabStorageService.deleteKeytab(oldKeytabId);
        }

        return saved;
    }

    public Path extractKeytabToTemp(String keytabId) {
        return keytabStorageService.extractKeytabToTemp(keytabId);
    }

    public Optional<KeytabMetadata> getKeytabMetadata(String keytabId) {
        return keytabStorageService.getMetadata(keytabId);
    }

    // Test authentication
    public KerberosCredential.KerberosTestResult testAuthentication(String key) throws RepositoryException {
        // A missing credential is reported as a FAILED result rather than an exception, and
        // nothing is saved.
        Optional<KerberosCredential> optCredential = repository.findByKey(key);
        if (optCredential.isEmpty()) {
            return KerberosCredential.KerberosTestResult.builder()
                    .status("FAILED")
                    .testedAt(LocalDateTime.now())
                    .errorMessage("Credential not found: " + key)
                    .build();
        }

        KerberosCredential credential = optCredential.get();
        long startTime = System.currentTimeMillis();

        try {
            KerberosCredential.KerberosTestResult result;

            // Any auth type other than KEYTAB, including null, takes the password path.
            if (credential.getAuthType() == KerberosCredential.AuthType.KEYTAB) {
                result = testKeytabAuthentication(credential);
            } else {
                result = testPasswordAuthentication(credential);
            }

            // Duration and timestamp are filled in here because the helper methods build results
            // without them.
            result.setDurationMs(System.currentTimeMillis() - startTime);
            result.setTestedAt(LocalDateTime.now());

            // Update credential with test result
            credential.setTestResult(result);
            // lastUsed is advanced only when the test completes without an exception; the catch
            // path below records the result but leaves lastUsed unchanged.
            credential.setLastUsed(LocalDateTime.now());
            save(credential);

            return result;
        } catch (Exception e) {
            log.error("Authentication test failed for credential {}", key, e);
            KerberosCredential.KerberosTestResult result = KerberosCredential.KerberosTestResult.builder()
                    .status("FAILED")
                    .testedAt(LocalDateTime.now())
                    .durationMs(System.currentTimeMillis() - startTime)
                    .errorMessage(e.getMessage())
                    .build();

            credential.setTestResult(result);
            save(credential);

            return result;
        }
    }

    /**
     * Checks run in order, keytab id and then principal, and the first failure is returned without
     * calling the authentication manager.
     */
    private KerberosCredential.KerberosTestResult testKeytabAuthentication(KerberosCredential credential) {
        // Validate keytab exists
        if (credential.getKeytabId() == null) {
            return KerberosCredential.KerberosTestResult.builder()
                    .status("FAILED")
                    .errorMessage("No keytab associated with this credential")
                    .build();
        }

        if (credential.getPrincipal() == null || credential.getPrincipal().isEmpty()) {
            return KerberosCredential.KerberosTestResult.builder()
                    .status("FAILED")
                    .errorMessage("No principal specified for keytab authentication")
                    .build();
        }

        try {
            // Use Hadoop UGI to test authentication
            boolean ugiSuccess = kerberosAuthenticationManager.testAuthentication(credential);

            if (ugiSuccess) {
                return KerberosCredential.KerberosTestResult.builder()
                        .status("SUCCESS")
                        .details("Successfully authenticated as " + credential.getPrincipal() +
                                " using keytab via Hadoop UGI (loginUserFromKeytabAndReturnUGI)." +
                                " UGI isSecurityEnabled: " + UserGroupInformation.isSecurityEnabled())
                        .build();
            } else {
                return KerberosCredential.KerberosTestResult.builder()
                        .status("FAILED")
                        .errorMessage("Hadoop UGI authentication failed for " + credential.getPrincipal() +
                                ". UGI isSecurityEnabled: " + UserGroupInformation.isSecurityEnabled())
                        .build();
            }

        } catch (Exception e) {
            log.error("Error during keytab authentication test for {}", credential.getPrincipal(), e);
            return KerberosCredential.KerberosTestResult.builder()
                    .status("FAILED")
                    .errorMessage("UGI authentication error: " + e.getMessage())
                    .build();
        }
    }

    /**
     * A credential missing both its password and its principal reports only the password message,
     * because that check runs first.
     */
    private KerberosCredential.KerberosTestResult testPasswordAuthentication(KerberosCredential credential) {
        // Validate password exists
        if (credential.getEncryptedPassword() == null || credential.getEncryptedPassword().isEmpty()) {
            return KerberosCredential.KerberosTestResult.builder()
                    .status("FAILED")
                    .errorMessage("No password set for this credential")
                    .build();
        }

        if (credential.getPrincipal() == null || credential.getPrincipal().isEmpty()) {
            return KerberosCredential.KerberosTestResult.builder()
                    .status("FAILED")
                    .errorMessage("No principal specified for password authentication")
                    .build();
        }

        try {
            // Only checks that a password credential is configured; no ticket is requested

            return KerberosCredential.KerberosTestResult.builder()
                    .status("SUCCESS")
                    .details("Password credential configured for " + credential.getPrincipal() +
                            ". Note: Full password-based kinit test requires additional configuration.")
                    .build();

        } catch (Exception e) {
            log.error("Error during password authentication test", e);
            return KerberosCredential.KerberosTestResult.builder()
                    .status("FAILED")
                    .errorMessage("Error during authentication: " + e.getMessage())
                    .build();
        }
    }

    // Cleanup temporary files
    public void cleanupTempFiles() {
        // Removes temporary files created by extractKeytabToTemp; callers must not rely on a
        // previously returned path after this runs.
        keytabStorageService.cleanupTempFiles();
    }
}
