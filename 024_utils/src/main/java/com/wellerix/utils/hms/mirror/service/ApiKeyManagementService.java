package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.ApiKeyDto;
import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.repository.ApiKeyRepository;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Registered only when hms-mirror.features.llm.enabled is "true". Every public method catches all
 * exceptions and reports failure as an empty Optional or a map with "status" set to "ERROR", so
 * callers never get an exception.
 */
@Service
@RequiredArgsConstructor
@Slf4j
@ConditionalOnProperty(name = "hms-mirror.features.llm.enabled", havingValue = "true")
public class ApiKeyManagementService {

    private static final int MAX_KEYS_PER_USER = 25;
    private static final String KEY_PREFIX = "hmsk_";
    /**
     * Must stay even, because generateRawKey allocates KEY_HEX_LENGTH / 2 bytes and renders each
     * byte as two hex characters.
     */
    private static final int KEY_HEX_LENGTH = 32; // 16 bytes = 32 hex chars

    private final ApiKeyRepository apiKeyRepository;
    private final PasswordEncoder passwordEncoder;

    /**
     * Get an API key by ID. Only returns the key if the authenticated user owns it
     * or is an admin.
     *
     * @param id            The API key ID.
     * @param authenticatedUser The user making the request.
     * @return The ApiKeyDto (with hash nulled) if found and authorized, empty otherwise.
     */
    public Optional<ApiKeyDto> getById(String id, User authenticatedUser) {
        try {
            Optional<ApiKeyDto> keyOpt = apiKeyRepository.findById(id);
            if (keyOpt.isEmpty()) {
                return Optional.empty();
            }

            ApiKeyDto key = keyOpt.get();
            // A key owned by someone else gives the same empty result as a missing id, so the
            // caller cannot tell the two apart. Only the warning log records the attempt.
            if (!canManageKey(key, authenticatedUser)) {
                log.warn("User {} attempted to access API key {} owned by {}",
                        authenticatedUser.getUsername(), id, key.getOwnerUsername());
                return Optional.empty();
            }

            // The hash is cleared on the returned object so it never reaches the caller.
            key.setKeyHash(null);
            return Optional.of(key);
        } catch (Exception e) {
            log.error("Failed to get API key by ID: {}", id, e);
            return Optional.empty();
        }
    }

    /**
     * Create a new API key for the authenticated user.
     * Generates a raw key, hashes it, and stores the hash. The raw key is returned once.
     *
     * @param label             The user-friendly label for the key.
     * @param authenticatedUser The user creating the key.
     * @return Map containing status, and the raw key if successful.
     */
    public Map<String, Object> create(String label, User authenticatedUser) {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            // Enforce limit of 25 keys per user
            long currentCount = apiKeyRepository.countByOwnerUsername(authenticatedUser.getUsername());
            // The check is >=, so a user with 24 keys can still create one more, and one with 25
            // cannot.
            if (currentCount >= MAX_KEYS_PER_USER) {
                result.put("status", "ERROR");
                result.put("message", "Maximum number of API keys (" + MAX_KEYS_PER_USER + ") reached for user "
                        + authenticatedUser.getUsername());
                return result;
            }

            // Generate random key: hmsk_ + 32 hex chars
            String rawKey = generateRawKey();
            // Only the encoded hash is stored, so the raw key cannot be recovered from storage.
            // That is why the raw key appears only in this method's response.
            String hashedKey = passwordEncoder.encode(rawKey);
            // 13 is the 5 characters of "hmsk_" plus the first 8 hex characters, for example
            // "hmsk_1a2b3c4d". It is stored in clear so a key can be recognised without the hash.
            // This slice depends on the fixed format from generateRawKey.
            String keyPrefix = rawKey.substring(0, 13); // "hmsk_" (5) + 8 hex chars

            ApiKeyDto apiKey = ApiKeyDto.builder()
                    .id(UUID.randomUUID().toString())
                    .label(label)
                    .keyHash(hashedKey)
                    .keyPrefix(keyPrefix)
                    .ownerUsername(authenticatedUser.getUsername())
                    .roles(authenticatedUser.getRoles())
                    .created(LocalDateTime.now())
                    .revoked(false)
                    .build();

            apiKeyRepository.save(apiKey);

            result.put("status", "SUCCESS");
            result.put("id", apiKey.getId());
            result.put("label", apiKey.getLabel());
            result.put("key", rawKey); // Return raw key ONCE
            result.put("keyPrefix", keyPrefix);
            result.put("roles", apiKey.getRoles());
            result.put("created", apiKey.getCreated());
            result.put("message", "API key created successfully. Store the key securely — it cannot be retrieved again.");

            log.info("API key created for user: {}, keyId: {}",
                    authenticatedUser.getUsername(), apiKey.getId());
        } catch (Exception e) {
            log.error("Failed to create API key for user: {}", authenticatedUser.getUsername(), e);
            result.put("status", "ERROR");
            result.put("message", "Failed to create API key: " + e.getMessage());
        }
        return result;
    }

    /**
     * List API keys. Admin users see all keys; regular users see only their own.
     *
     * @param authenticatedUser The user making the request.
     * @return Map containing status and list of ApiKeyDto (with hash nulled).
     */
    public Map<String, Object> list(User authenticatedUser) {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            List<ApiKeyDto> keys;
            // Admins receive every user's keys. Everyone else receives only keys whose owner is
            // their own username.
            if (isAdmin(authenticatedUser)) {
                keys = apiKeyRepository.findAllKeys();
            } else {
                keys = apiKeyRepository.findByOwnerUsername(authenticatedUser.getUsername());
            }

            // Strip key hashes from response
            List<ApiKeyDto> sanitized = keys.stream()
                    .peek(k -> k.setKeyHash(null))
                    .collect(Collectors.toList());

            result.put("status", "SUCCESS");
            result.put("data", sanitized);
            result.put("count", sanitized.size());
        } catch (Exception e) {
            log.error("Failed to list API keys for user: {}", authenticatedUser.getUsername(), e);
            result.put("status", "ERROR");
            result.put("message", "Failed to list API keys: " + e.getMessage());
        }
        return result;
    }

    /**
     * Revoke an API key by ID. Only the key owner or an admin can revoke.
     *
     * @param id                The API key ID.
     * @param authenticatedUser The user making the request.
     * @return Map containing the operation result.
     */
    public Map<String, Object> revoke(String id, User authenticatedUser) {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            Optional<ApiKeyDto> keyOpt = apiKeyRepository.findById(id);
            if (keyOpt.isEmpty()) {
                result.put("status", "ERROR");
                result.put("message", "API key not found: " + id);
                return result;
            }

            ApiKeyDto key = keyOpt.get();
            if (!canManageKey(key, authenticatedUser)) {
                result.put("status", "ERROR");
                result.put("message", "Not authorized to revoke this API key");
                return result;
            }

            // Revoking keeps the record with revoked=true. Delete, below, removes the record
            // instead.
            key.setRevoked(true);
            apiKeyRepository.save(key);

            result.put("status", "SUCCESS");
            result.put("message", "API key revoked: " + id);

            log.info("API key revoked: {} by user: {}", id, authenticatedUser.getUsername());
        } catch (Exception e) {
            log.error("Failed to revoke API key: {}", id, e);
            result.put("status", "ERROR");
            result.put("message", "Failed to revoke API key: " + e.getMessage());
        }
        return result;
    }

    /**
     * Delete an API key by ID. Only the key owner or an admin can delete.
     *
     * @param id                The API key ID.
     * @param authenticatedUser The user making the request.
     * @return Map containing the operation result.
     */
    public Map<String, Object> delete(String id, User authenticatedUser) {
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            Optional<ApiKeyDto> keyOpt = apiKeyRepository.findById(id);
            if (keyOpt.isEmpty()) {
                result.put("status", "ERROR");
                result.put("message", "API key not found: " + id);
                return result;
            }

            ApiKeyDto key = keyOpt.get();
            if (!canManageKey(key, authenticatedUser)) {
                result.put("status", "ERROR");
                result.put("message", "Not authorized to delete this API key");
                return result;
            }

            apiKeyRepository.removeById(id);

            result.put("status", "SUCCESS");
            result.put("message", "API key deleted: " + id);

            log.info("API key deleted: {} by user: {}", id, authenticatedUser.getUsername());
        } catch (Exception e) {
            log.error("Failed to delete API key: {}", id, e);
            result.put("status", "ERROR");
            result.put("message", "Failed to delete API key: " + e.getMessage());
        }
        return result;
    }

    /**
     * Check if the authenticated user can manage (view/revoke/delete) the given key.
     *
     * @param key             The API key DTO.
     * @param authenticatedUser The user making the request.
     * @return true if the user owns the key or has admin role.
     */
    private boolean canManageKey(ApiKeyDto key, User authenticatedUser) {
        // Ownership is an exact username match, and the admin role overrides it. A null owner
        // username throws here, and the caller's catch turns that into an error result.
        return key.getOwnerUsername().equals(authenticatedUser.getUsername())
                || isAdmin(authenticatedUser);
    }

    /**
     * Check if the user has the ADMIN role.
     *
     * @param user The user to check.
     * @return true if the user has ROLE_ADMIN or ADMIN.
     */
    private boolean isAdmin(User user) {
        // Both spellings are accepted, so the role is recognised with or without the "ROLE_"
        // prefix.
        return user.hasRole("ROLE_ADMIN") || user.hasRole("ADMIN");
    }

    /**
     * Generate a random API key in the format: hmsk_ + 32 hex chars.
     *
     * @return The raw API key string.
     */
    private String generateRawKey() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] randomBytes = new byte[KEY_HEX_LENGTH / 2]; // 16 bytes = 32 hex chars
        secureRandom.nextBytes(randomBytes);
        StringBuilder hexString = new StringBuilder();
        for (byte b : randomBytes) {
            // %02x always gives two lowercase digits, including for negative bytes: -1 gives "ff"
            // and 10 gives "0a". The key is therefore always 5 + 32 = 37 characters.
            hexString.append(String.format("%02x", b));
        }
        return KEY_PREFIX + hexString.toString();
    }

}
