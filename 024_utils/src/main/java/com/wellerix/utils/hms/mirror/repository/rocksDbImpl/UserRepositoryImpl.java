/*
 * Stores users in a RocksDB column family. Each user has one primary JSON record under "user:{id}"
 * and two lookup entries that map the lowercased email and the lowercased username to the user id.
 * save removes lookup entries whose email or username changed, writes the record, then rewrites
 * both lookups. deleteById reads the stored user first to find its lookups and removes them before
 * the record. findByUsername and findByEmail go from a lookup entry to the id and then to the
 * record, while findAllUsers, count and countAdmins scan every key under "user:". Lowercasing on
 * both write and lookup makes email and username matching case-insensitive.
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.domain.UserRole;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.UserRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.rocksdb.RocksIterator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * RocksDB implementation of UserRepository.
 * 
 * Storage structure:
 * - Key: "user:{id}" → Value: User JSON (primary records)
 * - Key: "user:email:{email}" → Value: User ID (email index)
 * - Key: "user:username:{username}" → Value: User ID (username index)
 * 
 * This implementation includes secondary indexes for efficient queries.
 */
@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
@Slf4j
public class UserRepositoryImpl extends AbstractRocksDBRepository<User, String> implements UserRepository {

    /**
     * Both index prefixes begin with this prefix, so primary records and index entries share one
     * contiguous key range.
     */
    private static final String KEY_PREFIX = "user:";
    private static final String EMAIL_INDEX_PREFIX = "user:email:";
    private static final String USERNAME_INDEX_PREFIX = "user:username:";

    /**
     * The TypeReference keeps User as a runtime type for reading primary records.
     */
    public UserRepositoryImpl(RocksDB rocksDB,
                             @Qualifier("usersColumnFamily") ColumnFamilyHandle usersColumnFamily,
                             @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        super(rocksDB, usersColumnFamily, objectMapper, new TypeReference<User>() {});
    }

    @Override
    public User save(User user) throws RepositoryException {
        // RepositoryException passes through as is. Any other exception, such as a
        // RocksDBException from the index helpers, is logged and wrapped.
        try {
            // Get existing user to check for email/username changes
            Optional<User> existingUser = findById(user.getId());
            
            // If email or username changed, delete old indexes
            if (existingUser.isPresent()) {
                // The stored version shows which index keys currently point at this user.
                User existing = existingUser.get();
                // Comparing without case means a change such as "Ann" to "ANN" keeps the same
                // lowercased key "user:email:..." and deletes nothing; the write below rewrites it
                // anyway.
                if (!existing.getEmail().equalsIgnoreCase(user.getEmail())) {
                    // Removing the old entry stops the old email from resolving to this user.
                    deleteIndex(EMAIL_INDEX_PREFIX + existing.getEmail().toLowerCase());
                }
                if (!existing.getUsername().equalsIgnoreCase(user.getUsername())) {
                    // Removing the old username entry likewise stops the old name from resolving
                    // to this user.
                    deleteIndex(USERNAME_INDEX_PREFIX + existing.getUsername().toLowerCase());
                }
            }
            
            // Save primary record
            super.save(KEY_PREFIX + user.getId(), user);
            
            // Update indexes
            saveIndex(EMAIL_INDEX_PREFIX + user.getEmail().toLowerCase(), user.getId());
            // The record and the two index entries are separate puts, so a failure between them
            // leaves the earlier writes in place.
            saveIndex(USERNAME_INDEX_PREFIX + user.getUsername().toLowerCase(), user.getId());
            
            log.debug("Saved user: {} with email and username indexes", user.getUsername());
            return user;
        } catch (RepositoryException e) {
            // Rethrown unchanged so it is not wrapped a second time by the general catch below.
            throw e;
        } catch (Exception e) {
            log.error("Failed to save user: {}", user.getUsername(), e);
            throw new RepositoryException("Failed to save user: " + user.getUsername(), e);
        }
    }

    @Override
    public Optional<User> findById(String id) throws RepositoryException {
        return findByKey(KEY_PREFIX + id);
    }

    @Override
    public Optional<User> findByUsername(String username) throws RepositoryException {
        try {
            log.debug("Finding user by username: {}", username);
            // Lowercasing matches the key form save writes, so "Ann" finds a user saved with
            // username "ann".
            String indexKey = USERNAME_INDEX_PREFIX + username.toLowerCase();
            log.debug("Looking up index key: {}", indexKey);
            // A null result means no index entry exists for this username.
            String userId = getIndex(indexKey);
            if (userId == null) {
                log.debug("No user found with username: {}", username);
                return Optional.empty();
            }
            log.debug("Found userId {} for username {}, fetching user...", userId, username);
            // A second read fetches the primary record through the id stored in the index.
            return findById(userId);
        } catch (Exception e) {
            log.error("Failed to find user by username: {} - {} - {}", username, e.getClass().getName(), e.getMessage(), e);
            // Every exception is wrapped here, including a RepositoryException thrown by findById.
            throw new RepositoryException("Failed to find user by username: " + username, e);
        }
    }

    @Override
    public Optional<User> findByEmail(String email) throws RepositoryException {
        try {
            // The email is lowercased to match the index key form written by save.
            String userId = getIndex(EMAIL_INDEX_PREFIX + email.toLowerCase());
            if (userId == null) {
                return Optional.empty();
            }
            return findById(userId);
        } catch (Exception e) {
            log.error("Failed to find user by email: {}", email, e);
            throw new RepositoryException("Failed to find user by email: " + email, e);
        }
    }

    @Override
    public boolean existsByUsername(String username) throws RepositoryException {
        try {
            // Only the index entry is checked; the primary record is never read.
            return getIndex(USERNAME_INDEX_PREFIX + username.toLowerCase()) != null;
        } catch (Exception e) {
            log.error("Failed to check username existence: {}", username, e);
            throw new RepositoryException("Failed to check username existence: " + username, e);
        }
    }

    @Override
    public boolean existsByEmail(String email) throws RepositoryException {
        try {
            // As with usernames, only the presence of the email index entry is checked.
            return getIndex(EMAIL_INDEX_PREFIX + email.toLowerCase()) != null;
        } catch (Exception e) {
            log.error("Failed to check email existence: {}", email, e);
            throw new RepositoryException("Failed to check email existence: " + email, e);
        }
    }

    @Override
    public List<User> findAllUsers() throws RepositoryException {
        List<User> users = new ArrayList<>();
        
        // try-with-resources closes the iterator, which holds native RocksDB resources.
        try (RocksIterator iterator = rocksDB.newIterator(columnFamily)) {
            byte[] prefixBytes = KEY_PREFIX.getBytes(StandardCharsets.UTF_8);
            // seek positions the iterator at the first key equal to or greater than "user:", the
            // start of this class's key range.
            iterator.seek(prefixBytes);
            
            // With RocksDB's default byte-wise key order, all keys starting with "user:" are
            // contiguous, so the first key without that prefix ends the scan.
            while (iterator.isValid()) {
                String key = new String(iterator.key(), StandardCharsets.UTF_8);
                
                // Only process primary user records (not indexes)
                if (!key.startsWith(KEY_PREFIX)) break;
                // Index keys such as "user:email:..." fall inside the same range and hold only
                // ids, so they are skipped.
                if (key.startsWith(EMAIL_INDEX_PREFIX) || key.startsWith(USERNAME_INDEX_PREFIX)) {
                    iterator.next();
                    continue;
                }
                
                try {
                    // A record that fails to deserialize is logged and left out, so the list can
                    // hold fewer users than there are stored records.
                    User user = objectMapper.readValue(iterator.value(), new TypeReference<User>() {});
                    users.add(user);
                } catch (Exception e) {
                    log.warn("Failed to deserialize user at key: {}", key, e);
                }
                
                // The iterator advances after both a successful and a failed read, so the loop
                // always moves forward.
                iterator.next();
            }
        }
        
        log.debug("Found {} users", users.size());
        return users;
    }

    @Override
    public boolean deleteById(String id) throws RepositoryException {
        try {
            // The stored user supplies the index keys to remove, taken from the stored email and
            // username rather than any caller value. An unknown id returns false.
            Optional<User> user = findById(id);
            if (!user.isPresent()) {
                return false;
            }
            
            // Delete indexes
            deleteIndex(EMAIL_INDEX_PREFIX + user.get().getEmail().toLowerCase());
            // Index entries are removed before the primary record.
            deleteIndex(USERNAME_INDEX_PREFIX + user.get().getUsername().toLowerCase());
            
            // Delete primary record
            super.deleteById(KEY_PREFIX + id);
            
            // Reaching this point means the user existed and all three deletes were issued.
            log.debug("Deleted user with id: {}", id);
            return true;
        } catch (RepositoryException e) {
            throw e;
        } catch (Exception e) {
            log.error("Failed to delete user: {}", id, e);
            throw new RepositoryException("Failed to delete user: " + id, e);
        }
    }

    @Override
    public boolean delete(User user) throws RepositoryException {
        // A null user or a null id returns false without touching the store.
        if (user == null || user.getId() == null) {
            return false;
        }
        return deleteById(user.getId());
    }

    @Override
    public long count() throws RepositoryException {
        // Each call performs a full scan and deserializes every user.
        return findAllUsers().size();
    }

    @Override
    public long countAdmins() throws RepositoryException {
        // Roles are compared with the enum's name string. A user with null roles is never counted
        // as an admin.
        return findAllUsers().stream()
            .filter(user -> user.getRoles() != null && user.getRoles().contains(UserRole.ADMIN.name()))
            .count();
    }

    // Secondary index helpers
    private void saveIndex(String indexKey, String userId) throws RocksDBException {
        // The value is the user id in UTF-8. put overwrites, so the last user saved with a given
        // email or username owns that index entry.
        rocksDB.put(columnFamily, 
                    indexKey.getBytes(StandardCharsets.UTF_8), 
                    userId.getBytes(StandardCharsets.UTF_8));
    }

    private String getIndex(String indexKey) throws RocksDBException {
        byte[] value = rocksDB.get(columnFamily, indexKey.getBytes(StandardCharsets.UTF_8));
        // A missing key yields null, which the callers treat as "not found".
        return value != null ? new String(value, StandardCharsets.UTF_8) : null;
    }

    private void deleteIndex(String indexKey) throws RocksDBException {
        // RocksDB treats deleting an absent key as a no-op, so removing an index that is already
        // gone raises no error.
        rocksDB.delete(columnFamily, indexKey.getBytes(StandardCharsets.UTF_8));
    }
}
