/*
 * Keeps Hadoop configuration files in a RocksDB column family, each encrypted with one key that is
 * fetched once from the keystore service and cached in memory. Every stored file gets a random
 * UUID and two entries: a metadata entry holding JSON and a data entry holding the ciphertext.
 * Single uploads and ZIP archives both end in storeConfigFile, with archive entries filtered by
 * name first. Callers keep the filename-to-id map and pass it back to list, extract or delete
 * files. Extraction decrypts files into an owner-only temp directory per profile, which is
 * remembered and reused until a cleanup method deletes it.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.HcfsConfigFileMetadata;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.rocksdb.RocksDBException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for storing and retrieving HCFS config files in RocksDB.
 * Config files (core-site.xml, hdfs-site.xml, etc.) are encrypted and stored
 * in a RocksDB column family. When needed, they are extracted to temp files.
 *
 * This service is only available when RocksDB is enabled.
 */
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
@Slf4j
public class HcfsConfigFileStorageService {

    /**
     * Each file id gets two keys in the same column family, this prefix plus the id for metadata
     * and DATA_PREFIX plus the id for ciphertext; getMetadata, decryptConfigFile and
     * deleteConfigFile rebuild the keys the same way, so changing a prefix leaves earlier entries
     * unreachable.
     */
    private static final String METADATA_PREFIX = "meta:";
    private static final String DATA_PREFIX = "data:";

    // Allowed config file names for Hadoop
    private static final Set<String> ALLOWED_CONFIG_FILES = Set.of(
            "core-site.xml",
            "hdfs-site.xml",
            "yarn-site.xml",
            "hive-site.xml",
            "mapred-site.xml",
            "ssl-client.xml",
            "ssl-server.xml",
            "hbase-site.xml",
            "hadoop-policy.xml"
    );

    private final RocksDB rocksDB;
    /**
     * Every read, write and delete in this class goes to this qualified column family.
     */
    private final ColumnFamilyHandle configFilesColumnFamily;
    private final KeyStoreService keyStoreService;
    private final CryptoService cryptoService;
    private final ObjectMapper objectMapper;

    // Cached encryption key (retrieved from keystore)
    private String cachedEncryptionKey;

    // Temp directory tracking for cleanup
    private final Map<String, Path> tempDirectories = new HashMap<>();

    /**
     * The qualifiers select a specific column family handle and ObjectMapper bean; metadata JSON
     * is both written and read with this mapper, so its configuration decides the stored format.
     */
    public HcfsConfigFileStorageService(
            RocksDB rocksDB,
            @Qualifier("hcfsConfigFilesColumnFamily") ColumnFamilyHandle configFilesColumnFamily,
            KeyStoreService keyStoreService,
            CryptoService cryptoService,
            @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        this.rocksDB = rocksDB;
        this.configFilesColumnFamily = configFilesColumnFamily;
        this.keyStoreService = keyStoreService;
        this.cryptoService = cryptoService;
        this.objectMapper = objectMapper;
    }

    /**
     * Get or generate the encryption key for config files.
     * The key is stored in the keystore and cached in memory.
     */
    private String getOrGenerateEncryptionKey() throws Exception {
        // Whichever path runs first, store or decrypt, fetches the key; later calls reuse it for
        // the life of this bean, so a key changed in the keystore is not seen until the bean is
        // recreated.
        if (cachedEncryptionKey != null) {
            return cachedEncryptionKey;
        }

        // The same alias is used for every profile and file, so all ciphertext in the column
        // family depends on this one key.
        cachedEncryptionKey = keyStoreService.getOrGenerateKey(
                "hcfs_config_files_key");
        log.debug("Retrieved config file encryption key from keystore");
        return cachedEncryptionKey;
    }

    /**
     * Store a single config file.
     *
     * @param profileKey The profile identifier
     * @param filename The name of the config file (e.g., core-site.xml)
     * @param content The file content bytes
     * @return The upload result with the generated file id
     */
    public FileUploadResult storeConfigFile(String profileKey, String filename, byte[] content) {
        log.info("=== storeConfigFile START ===");
        log.info("profileKey: {}, filename: {}, fileData size: {}", profileKey, filename, content.length);
        log.info("configFilesColumnFamily is null? {}", configFilesColumnFamily == null);

        // Any failure in key lookup, encryption, JSON writing or RocksDB access is rethrown as a
        // RuntimeException wrapping the cause.
        try {
            // Generate file ID
            String fileId = UUID.randomUUID().toString();
            log.info("Generated fileId: {}", fileId);

            // Get encryption key
            log.info("Getting encryption key...");
            String encryptionKey = getOrGenerateEncryptionKey();

            // Encrypt content
            log.info("Encrypting file data...");
            // Only ciphertext is stored, while sizeBytes and contentHash below describe the
            // plaintext, so sizeBytes is content.length, not encryptedContent.length.
            byte[] encryptedContent = cryptoService.encryptBytesWithKey(content, encryptionKey);
            log.info("Encrypted data size: {}", encryptedContent.length);

            // Create metadata
            HcfsConfigFileMetadata metadata = HcfsConfigFileMetadata.builder()
                    .id(fileId)
                    .originalFilename(filename)
                    .profileKey(profileKey)
                    .sizeBytes(content.length)
                    .uploadedAt(LocalDateTime.now())
                    .contentHash(computeHash(content))
                    .contentType(determineContentType(filename))
                    .build();
            log.info("Created metadata: {}", metadata);

            // Store metadata
            String metadataJson = objectMapper.writeValueAsString(metadata);
            String metaKey = METADATA_PREFIX + fileId;
            log.info("Storing metadata with key: {}", metaKey);
            log.info("Metadata JSON: {}", metadataJson);
            // Metadata and data are written as two separate puts under keys built from the same
            // fileId, metadata first.
            rocksDB.put(configFilesColumnFamily, metaKey.getBytes(), metadataJson.getBytes());
            log.info("Metadata stored successfully");

            // Store encrypted content
            String dataKey = DATA_PREFIX + fileId;
            log.info("Storing encrypted data with key: {}", dataKey);
            rocksDB.put(configFilesColumnFamily, dataKey.getBytes(), encryptedContent);
            log.info("Encrypted data stored successfully");

            // Verify immediately after storing
            byte[] verifyMeta = rocksDB.get(configFilesColumnFamily, metaKey.getBytes());
            log.info("Verification - metadata exists after store: {}", verifyMeta != null);
            byte[] verifyData = rocksDB.get(configFilesColumnFamily, dataKey.getBytes());
            log.info("Verification - data exists after store: {}", verifyData != null);

            log.info("=== storeConfigFile SUCCESS - fileId: {} ===", fileId);

            // The returned fileId is the only handle to the file later, because nothing here looks
            // files up by profile or filename.
            return FileUploadResult.builder()
                    .fileId(fileId)
                    .filename(filename)
                    .sizeBytes(content.length)
                    .build();

        } catch (Exception e) {
            log.error("=== storeConfigFile FAILED ===", e);
            log.error("Failed to store config file {} for profile {}", filename, profileKey, e);
            throw new RuntimeException("Failed to store config file", e);
        }
    }

    /**
     * Extract config files from a ZIP archive and store them.
     *
     * @param profileKey The profile identifier
     * @param zipData The ZIP file content
     * @param archiveName The name of the archive
     * @return ArchiveUploadResult with stored files and skipped files
     */
    public ArchiveUploadResult storeConfigArchive(String profileKey, byte[] zipData, String archiveName) {
        List<FileUploadResult> storedFiles = new ArrayList<>();
        List<String> skippedFiles = new ArrayList<>();

        // Entries are read one after another from the in-memory bytes; an IOException from a
        // malformed archive aborts the call, but files already stored by earlier iterations stay
        // in RocksDB.
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipData))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }

                // Directory prefixes are dropped, so two entries with the same base name in
                // different folders are both stored, each under its own new id.
                String entryName = extractFilename(entry.getName());

                // Only store allowed config files
                if (isAllowedConfigFile(entryName)) {
                    // This reads only the current entry, because ZipInputStream.read returns -1 at
                    // the end of each entry.
                    byte[] content = readZipEntry(zis);
                    // storeConfigFile throws RuntimeException, which is not caught by the
                    // IOException handler here and propagates unchanged.
                    FileUploadResult result = storeConfigFile(profileKey, entryName, content);
                    storedFiles.add(result);
                } else {
                    skippedFiles.add(entryName);
                    log.debug("Skipped non-config file from archive: {}", entryName);
                }

                zis.closeEntry();
            }
        } catch (IOException e) {
            log.error("Failed to process config archive for profile {}", profileKey, e);
            throw new RuntimeException("Failed to process config archive", e);
        }

        log.info("Extracted {} config files from archive for profile {}. Skipped: {}",
                storedFiles.size(), profileKey, skippedFiles.size());

        // For an archive holding core-site.xml, conf/custom-site.xml and notes.txt, files has two
        // results and skippedFiles is ["notes.txt"].
        return ArchiveUploadResult.builder()
                .files(storedFiles)
                .skippedFiles(skippedFiles)
                .originalArchiveName(archiveName)
                .build();
    }

    /**
     * Get metadata for a specific config file.
     */
    public Optional<HcfsConfigFileMetadata> getMetadata(String fileId) {
        try {
            String metaKey = METADATA_PREFIX + fileId;
            byte[] metadataBytes = rocksDB.get(configFilesColumnFamily, metaKey.getBytes());
            // An unknown id gives an empty Optional, while a read or JSON parse failure throws.
            if (metadataBytes == null) {
                return Optional.empty();
            }

            return Optional.of(objectMapper.readValue(metadataBytes, HcfsConfigFileMetadata.class));
        } catch (Exception e) {
            log.error("Failed to get config file metadata for {}", fileId, e);
            throw new RuntimeException("Failed to get config file metadata", e);
        }
    }

    /**
     * List all config files for a profile.
     */
    public List<HcfsConfigFileMetadata> getMetadataForProfile(String profileKey, Map<String, String> hcfsConfigFileIds) {
        List<HcfsConfigFileMetadata> metadataList = new ArrayList<>();

        // The profileKey argument is not consulted; the list comes only from the map's values, and
        // ids with no metadata are left out, so it can be shorter than the map.
        for (String fileId : hcfsConfigFileIds.values()) {
            getMetadata(fileId).ifPresent(metadataList::add);
        }

        return metadataList;
    }

    /**
     * Extract config files to a temporary directory.
     * Files are extracted with owner read-only (0400) permissions.
     *
     * @param profileKey The profile identifier
     * @param hcfsConfigFileIds Map of filename to fileId
     * @return Path to the temporary directory
     */
    public Path extractConfigFilesToTemp(String profileKey, Map<String, String> hcfsConfigFileIds) {
        try {
            // Check if already extracted
            Path existingDir = tempDirectories.get(profileKey);
            // Reuse depends on the profile key alone: an existing directory is returned as is,
            // even if hcfsConfigFileIds now lists other files than at first extraction.
            if (existingDir != null && Files.exists(existingDir)) {
                log.debug("Reusing existing temp config directory for profile {}", profileKey);
                return existingDir;
            }

            // Create new temp directory
            Path tempDir = Files.createTempDirectory("hms-mirror-hcfs-" + profileKey + "-");

            // Restrict directory to the owner
            setDirectoryPermissions(tempDir);

            // Extract each config file
            for (Map.Entry<String, String> entry : hcfsConfigFileIds.entrySet()) {
                // The map key becomes the on-disk name, so it decides what the file is called, not
                // the originalFilename kept in metadata.
                String filename = entry.getKey();
                String fileId = entry.getValue();

                // A missing data entry or a decryption failure throws here and is wrapped by the
                // catch below, ending the extraction.
                byte[] decrypted = decryptConfigFile(fileId);
                Path filePath = tempDir.resolve(filename);

                // Files.write creates or truncates the file; owner-read-only permissions are
                // applied afterwards, because a file set to 0400 could not be written first.
                Files.write(filePath, decrypted);
                setFilePermissions(filePath);

                log.debug("Extracted config file {} to {}", filename, filePath);
            }

            // The directory is registered only after every file has been written, so an extraction
            // that failed midway is not reused by later calls.
            tempDirectories.put(profileKey, tempDir);
            log.info("Extracted {} config files for profile {} to {}",
                    hcfsConfigFileIds.size(), profileKey, tempDir);

            return tempDir;

        } catch (Exception e) {
            log.error("Failed to extract config files for profile {}", profileKey, e);
            throw new RuntimeException("Failed to extract config files to temp directory", e);
        }
    }

    /**
     * Decrypt a config file.
     */
    private byte[] decryptConfigFile(String fileId) {
        try {
            String dataKey = DATA_PREFIX + fileId;
            byte[] encryptedData = rocksDB.get(configFilesColumnFamily, dataKey.getBytes());
            // The IllegalArgumentException is caught by the block below and wrapped in a
            // RuntimeException like any other failure.
            if (encryptedData == null) {
                throw new IllegalArgumentException("Config file not found: " + fileId);
            }

            String encryptionKey = getOrGenerateEncryptionKey();
            return cryptoService.decryptBytesWithKey(encryptedData, encryptionKey);
        } catch (Exception e) {
            log.error("Failed to decrypt config file {}", fileId, e);
            throw new RuntimeException("Failed to decrypt config file", e);
        }
    }

    /**
     * Delete a config file.
     */
    public boolean deleteConfigFile(String fileId) {
        try {
            String metaKey = METADATA_PREFIX + fileId;
            String dataKey = DATA_PREFIX + fileId;

            // RocksDB delete does not fail for an absent key, so an unknown id still returns true;
            // only a RocksDBException gives false.
            rocksDB.delete(configFilesColumnFamily, metaKey.getBytes());
            rocksDB.delete(configFilesColumnFamily, dataKey.getBytes());

            log.info("Deleted config file {}", fileId);
            return true;
        } catch (RocksDBException e) {
            log.error("Failed to delete config file {}", fileId, e);
            return false;
        }
    }

    /**
     * Delete all config files for a profile.
     */
    public void deleteConfigFilesForProfile(Map<String, String> hcfsConfigFileIds) {
        // The boolean from each deleteConfigFile is discarded and the loop carries on; extracted
        // temp copies are not touched here.
        for (String fileId : hcfsConfigFileIds.values()) {
            deleteConfigFile(fileId);
        }
    }

    /**
     * Clean up temp directory for a profile.
     */
    public void cleanupTempDirectory(String profileKey) {
        // The mapping is removed before deletion, so it is gone even if deleting the directory
        // fails, which is only logged.
        Path tempDir = tempDirectories.remove(profileKey);
        if (tempDir != null) {
            try {
                deleteDirectory(tempDir);
                log.debug("Cleaned up temp directory for profile {}", profileKey);
            } catch (IOException e) {
                log.warn("Failed to clean up temp directory for profile {}: {}",
                        profileKey, e.getMessage());
            }
        }
    }

    /**
     * Clean up all temp directories.
     */
    public void cleanupAllTempDirectories() {
        // Each directory is tried on its own, and clear() runs after the loop whatever the outcome
        // of each deletion.
        for (Map.Entry<String, Path> entry : tempDirectories.entrySet()) {
            try {
                deleteDirectory(entry.getValue());
                log.debug("Cleaned up temp directory for profile {}", entry.getKey());
            } catch (IOException e) {
                log.warn("Failed to clean up temp directory for profile {}: {}",
                        entry.getKey(), e.getMessage());
            }
        }
        tempDirectories.clear();
    }

    /**
     * A missing directory is a no-op; Files.walk yields parents before children, so reverse path
     * order deletes contents before their directory, and a failed child delete is logged, which
     * can make its parent's delete fail and be logged too.
     */
    private void deleteDirectory(Path directory) throws IOException {
        if (Files.exists(directory)) {
            try (Stream<Path> paths = Files.walk(directory)) {
                paths.sorted(Comparator.reverseOrder())
                        .forEach(path -> {
                            try {
                                Files.delete(path);
                            } catch (IOException e) {
                                log.warn("Failed to delete {}: {}", path, e.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Gives the owner read, write and execute (0700); execute is what allows files inside to be
     * opened, and on file systems without POSIX support the directory keeps its default
     * permissions.
     */
    private void setDirectoryPermissions(Path path) {
        try {
            Set<PosixFilePermission> permissions = EnumSet.of(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE,
                    PosixFilePermission.OWNER_EXECUTE
            );
            Files.setPosixFilePermissions(path, permissions);
        } catch (UnsupportedOperationException e) {
            log.debug("POSIX file permissions not supported on this platform");
        } catch (IOException e) {
            log.warn("Failed to set directory permissions: {}", e.getMessage());
        }
    }

    /**
     * Leaves only owner read (0400); called after the file has been written.
     */
    private void setFilePermissions(Path path) {
        try {
            Set<PosixFilePermission> permissions = EnumSet.of(
                    PosixFilePermission.OWNER_READ
            );
            Files.setPosixFilePermissions(path, permissions);
        } catch (UnsupportedOperationException e) {
            log.debug("POSIX file permissions not supported on this platform");
        } catch (IOException e) {
            log.warn("Failed to set file permissions: {}", e.getMessage());
        }
    }

    /**
     * Names are lowercased, so "Core-Site.XML" passes, and any name ending in "-site.xml" passes
     * too, so of the set only ssl-client.xml, ssl-server.xml and hadoop-policy.xml are admitted by
     * the first check alone.
     */
    private boolean isAllowedConfigFile(String filename) {
        // Allow known Hadoop config files
        if (ALLOWED_CONFIG_FILES.contains(filename.toLowerCase())) {
            return true;
        }
        // Also allow any *-site.xml pattern
        return filename.toLowerCase().endsWith("-site.xml");
    }

    /**
     * The last separator of either kind is used, so "conf\hdfs-site.xml" gives "hdfs-site.xml",
     * and a name ending in a separator gives an empty string.
     */
    private String extractFilename(String zipEntryName) {
        // Handle paths like "conf/core-site.xml" -> "core-site.xml"
        int lastSlash = Math.max(
                zipEntryName.lastIndexOf('/'),
                zipEntryName.lastIndexOf('\\')
        );
        return lastSlash >= 0 ? zipEntryName.substring(lastSlash + 1) : zipEntryName;
    }

    /**
     * The whole entry is buffered in memory through a 4096-byte read buffer.
     */
    private byte[] readZipEntry(ZipInputStream zis) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = zis.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        return baos.toByteArray();
    }

    /**
     * The suffix checks are case-sensitive, unlike isAllowedConfigFile, so "CORE-SITE.XML" is
     * stored but typed application/octet-stream.
     */
    private String determineContentType(String filename) {
        if (filename.endsWith(".xml")) {
            return "application/xml";
        } else if (filename.endsWith(".properties")) {
            return "text/plain";
        }
        return "application/octet-stream";
    }

    /**
     * Each SHA-256 byte becomes two hex digits: 0xff & b turns byte -1 into 255, giving "ff", and
     * byte 0x0a gives "a", padded to "0a", so the result has 64 characters; on failure null is
     * returned and the store goes on with a null contentHash.
     */
    private String computeHash(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data);
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            log.warn("Failed to compute hash: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Result of a single file upload.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FileUploadResult {
        /**
         * The UUID under which both the metadata and data entries are stored.
         */
        private String fileId;
        private String filename;
        /**
         * The plaintext length, not the size of the encrypted bytes.
         */
        private long sizeBytes;
    }

    /**
     * Result of a ZIP archive upload.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ArchiveUploadResult {
        /**
         * Stored results are in archive order, and skippedFiles holds base names after folder
         * prefixes are stripped.
         */
        private List<FileUploadResult> files;
        private List<String> skippedFiles;
        private String originalArchiveName;
    }
}
