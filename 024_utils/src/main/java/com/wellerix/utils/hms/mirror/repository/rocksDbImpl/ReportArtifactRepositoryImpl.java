/*
 * Keeps the report artifacts of a conversion in the column family it shares with conversion
 * results, under keys of the form "artifact:{conversionKey}/{filename}", so all artifacts of one
 * conversion sit under one common prefix. save and the single lookup build the full key directly.
 * The per-conversion listing, filename listing and bulk delete ask the base class for the key
 * suffixes under "artifact:{conversionKey}/", then either use those suffixes as filenames or join
 * them back onto the prefix.
 */
package com.wellerix.utils.hms.mirror.repository.rocksDbImpl;

import com.wellerix.utils.hms.mirror.domain.ReportArtifact;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.repository.ReportArtifactRepository;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.rocksdb.ColumnFamilyHandle;
import org.rocksdb.RocksDB;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * RocksDB-based implementation of ReportArtifactRepository.
 * 
 * Storage structure:
 * - Key: "artifact:{conversionKey}/{filename}" → Value: ReportArtifact JSON
 * 
 * Uses the shared conversionResult column family with "artifact:" prefix.
 */
@Repository
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true")
@Slf4j
public class ReportArtifactRepositoryImpl extends AbstractRocksDBRepository<ReportArtifact, String> 
    implements ReportArtifactRepository {

    /**
     * The prefix keeps these entries apart from the conversion result records stored in the same
     * column family.
     */
    private static final String KEY_PREFIX = "artifact:";

    public ReportArtifactRepositoryImpl(RocksDB rocksDB,
                                        @Qualifier("conversionResultColumnFamily") ColumnFamilyHandle columnFamily,
                                        @Qualifier("rocksDBObjectMapper") ObjectMapper objectMapper) {
        super(rocksDB, columnFamily, objectMapper, new TypeReference<ReportArtifact>() {});
    }

    /**
     * Build the storage key for an artifact.
     * Format: "artifact:{conversionKey}/{filename}"
     */
    private String buildKey(String conversionKey, String filename) {
        // For conversion key "c1" and filename "report.html" this gives "artifact:c1/report.html".
        return KEY_PREFIX + conversionKey + "/" + filename;
    }

    /**
     * Build the prefix for querying all artifacts for a conversion.
     * Format: "artifact:{conversionKey}/"
     */
    private String buildPrefix(String conversionKey) {
        // The trailing slash matters: without it, the prefix for "c1" would also match the keys of
        // conversion "c10".
        return KEY_PREFIX + conversionKey + "/";
    }

    @Override
    public boolean delete(ReportArtifact artifact) throws RepositoryException {
        // Here the conversion key comes from the artifact itself, while save takes it as a
        // parameter. The two must agree for the delete to reach the stored entry.
        String key = buildKey(artifact.getConversionKey(), artifact.getFilename());
        return super.deleteById(key);
    }

    @Override
    public ReportArtifact save(String conversionKey, ReportArtifact artifact) throws RepositoryException {
        // Set created timestamp if not already set
        if (artifact.getCreated() == null) {
            // Only a missing creation time is filled in, so saving the artifact again keeps its
            // first timestamp.
            artifact.setCreated(LocalDateTime.now());
        }
        
        // The conversionKey argument, not the artifact's field, decides where the artifact is
        // stored.
        String key = buildKey(conversionKey, artifact.getFilename());
        log.debug("Saving artifact: {}", key);
        return super.save(key, artifact);
    }

    @Override
    public Optional<ReportArtifact> findByConversionKeyAndFilename(String conversionKey, String filename) 
            throws RepositoryException {
        String key = buildKey(conversionKey, filename);
        log.debug("Finding artifact by key: {}", key);
        return super.findByKey(key);
    }

    @Override
    public List<ReportArtifact> findAllByConversionKey(String conversionKey) throws RepositoryException {
        String prefix = buildPrefix(conversionKey);
        // The suffixes are what follows the prefix in each matching key, which is the filename
        // part.
        List<String> suffixes = findKeySuffixesByPrefix(prefix);
        
        List<ReportArtifact> artifacts = new ArrayList<>();
        for (String suffix : suffixes) {
            // Suffix "report.html" is rejoined into "artifact:c1/report.html". A key that no
            // longer resolves by the time it is read is skipped by ifPresent.
            String fullKey = prefix + suffix;
            findByKey(fullKey).ifPresent(artifacts::add);
        }
        
        log.debug("Found {} artifacts for conversionKey: {}", artifacts.size(), conversionKey);
        return artifacts;
    }

    @Override
    public List<String> listFilenamesByConversionKey(String conversionKey) throws RepositoryException {
        String prefix = buildPrefix(conversionKey);
        List<String> suffixes = findKeySuffixesByPrefix(prefix);
        
        log.debug("Found {} artifact filenames for conversionKey: {}", suffixes.size(), conversionKey);
        // The suffixes are returned as filenames without reading any artifact values.
        return suffixes;
    }

    @Override
    public void deleteAllByConversionKey(String conversionKey) throws RepositoryException {
        String prefix = buildPrefix(conversionKey);
        List<String> suffixes = findKeySuffixesByPrefix(prefix);
        
        // Entries are deleted one at a time, so a failure part way leaves the earlier ones deleted
        // and the later ones in place.
        for (String suffix : suffixes) {
            String fullKey = prefix + suffix;
            super.deleteById(fullKey);
        }
        
        // The logged count is the number of keys found under the prefix before deletion.
        log.debug("Deleted {} artifacts for conversionKey: {}", suffixes.size(), conversionKey);
    }
}
