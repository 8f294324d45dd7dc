/*
 * Stores Trino connection definitions as JSON in their own column family, keyed by the connection
 * key, and routes passwords through TrinoConnectionPasswordService. save stamps the times, clones
 * the object, encrypts the passwords on the clone and writes the clone, then hands the caller back
 * its own object with the passwords still readable. findByKey and findAll decrypt each object in
 * place after the base class reads it. The result is that stored values carry encrypted passwords
 * while the objects returned to callers carry decrypted ones.
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.TrinoConnectionDto;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.TrinoConnectionRepository;
import com.wellerix.utils.hms.mirror.service.TrinoConnectionPasswordService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * RocksDB-based implementation of TrinoConnectionRepository.
 * 
 * Storage structure:
 * - Key: "{key}" → Value: TrinoConnectionDto JSON
 * 
 * Uses the Trino connections column family.
 * Passwords are encrypted using TrinoConnectionPasswordService when stored.
 */
@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
@Slf4j
public class TrinoConnectionRepositoryImpl extends AbstractRocksDBRepository<TrinoConnectionDto, String> 
    implements TrinoConnectionRepository {

    /**
     * The password service encrypts passwords before each write and decrypts them after each read.
     */
    private final TrinoConnectionPasswordService passwordService;

    public TrinoConnectionRepositoryImpl(RocksDB rocksDB,
                                         @Qualifier("trinoConnectionsColumnFamily") ColumnFamilyHandle columnFamily,
                                         @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper,
                                         TrinoConnectionPasswordService passwordService) {
        // The TypeReference keeps TrinoConnectionDto as a runtime type for deserializing the
        // stored JSON.
        super(rocksDB, columnFamily, objectMapper, new TypeReference<TrinoConnectionDto>() {});
        this.passwordService = passwordService;
    }

    @Override
    public boolean delete(TrinoConnectionDto trinoConnectionDto) throws RepositoryException {
        // Deletion uses only the connection key; passwords play no part in it.
        return deleteById(trinoConnectionDto.getKey());
    }

    @Override
    public TrinoConnectionDto save(TrinoConnectionDto trinoConnectionDto) throws RepositoryException {
        // Set timestamps for RocksDB implementation
        LocalDateTime currentTime = LocalDateTime.now();
        // The creation time is kept across updates and set only the first time.
        if (trinoConnectionDto.getCreated() == null) {
            trinoConnectionDto.setCreated(currentTime);
        }
        // The time is stamped on the caller's object before cloning, so the stored copy and the
        // returned object carry the same times.
        trinoConnectionDto.setModified(currentTime);

        // Create a copy for storage to avoid modifying the original object's password field
        TrinoConnectionDto toSave = trinoConnectionDto.clone();
        
        // Encrypt passwords before storing
        passwordService.encryptPasswords(toSave);
        
        // The clone is written under its own key, so an existing connection with that key is
        // overwritten.
        TrinoConnectionDto saved = super.save(toSave.getKey(), toSave);
        
        // Return the original with unencrypted password for runtime use
        return trinoConnectionDto;
    }

    @Override
    public Optional<TrinoConnectionDto> findByKey(String key) throws RepositoryException {
        // The base read returns the stored form, whose passwords are still encrypted.
        Optional<TrinoConnectionDto> result = super.findByKey(key);
        
        // Decrypt passwords after retrieval
        if (result.isPresent()) {
            TrinoConnectionDto trinoConnectionDto = result.get();
            // Decryption changes the object in place, so the Optional returned below holds the
            // decrypted object.
            passwordService.decryptPasswords(trinoConnectionDto);
        }
        
        return result;
    }

    @Override
    public Map<String, TrinoConnectionDto> findAll() throws RepositoryException {
        // The base class returns the stored forms, all with encrypted passwords.
        Map<String, TrinoConnectionDto> connections = super.findAll();
        
        // Decrypt passwords for all connections
        for (TrinoConnectionDto trinoConnectionDto : connections.values()) {
            // Each value is decrypted in place, so the returned map holds usable passwords.
            passwordService.decryptPasswords(trinoConnectionDto);
        }
        
        return connections;
    }
}
