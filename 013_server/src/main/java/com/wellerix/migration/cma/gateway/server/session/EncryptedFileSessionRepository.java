/*
 * Keeps sessions in an in-memory map and mirrors each one to an encrypted file named after its id
 * in storeDir. Lookups are answered from memory; files are read only by loadPersistedSessions,
 * which has to run before requests arrive for sessions to survive a restart. Saving goes through
 * SessionSerializer to JSON and then SessionEncryptor before writing, and loading reverses that
 * chain. Expired sessions are dropped lazily in findById and in bulk by the scheduled purge.
 */
package com.wellerix.migration.cma.gateway.server.session;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.session.MapSession;
import org.springframework.session.ReactiveSessionRepository;

import reactor.core.publisher.Mono;

public class EncryptedFileSessionRepository implements ReactiveSessionRepository<MapSession> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EncryptedFileSessionRepository.class);

    private static final String SESSION_FILE_SUFFIX = ".session";

    private final Path storeDir;
    private final SessionEncryptor encryptor;
    private final SessionSerializer serializer;
    private final Duration defaultMaxInactiveInterval;

    /**
     * In-memory store of every live session, keyed by session id; findById reads only from here.
     */
    private final ConcurrentHashMap<String, MapSession> sessions = new ConcurrentHashMap<>();

    public EncryptedFileSessionRepository(final Path storeDir,
                                          final SessionEncryptor encryptor,
                                          final SessionSerializer serializer,
                                          final Duration defaultMaxInactiveInterval) {
        this.storeDir = storeDir;
        this.encryptor = encryptor;
        this.serializer = serializer;
        this.defaultMaxInactiveInterval = defaultMaxInactiveInterval;
    }

    @Override
    public Mono<MapSession> createSession() {
        final MapSession session = new MapSession();
        session.setMaxInactiveInterval(defaultMaxInactiveInterval);
        return Mono.just(session);
    }

    @Override
    public Mono<Void> save(final MapSession session) {
        // The map is updated as soon as save is called, but the file is only written when the
        // returned Mono is subscribed.
        sessions.put(session.getId(), session);
        final Mono<Void> saved = Mono.fromRunnable(() -> persistToDisk(session));
        // A login changes the session id; the entry under the old id is dropped with its file.
        final String originalId = session.getOriginalId();
        return session.getId().equals(originalId) ? saved : saved.then(deleteById(originalId));
    }

    @Override
    public Mono<MapSession> findById(final String id) {
        final MapSession session = sessions.get(id);
        if (session == null) {
            return Mono.empty();
        }
        // The deletion is chained into the returned Mono, so subscribing to the lookup also
        // removes the file.
        if (session.isExpired()) {
            return deleteById(id).then(Mono.empty());
        }
        // Return a copy rather than the stored instance
        return Mono.just(new MapSession(session));
    }

    @Override
    public Mono<Void> deleteById(final String id) {
        sessions.remove(id);
        return Mono.fromRunnable(() -> deleteFromDisk(id));
    }

    /**
     * Runs with a fixed delay between runs: five minutes unless cma.session.cleanup-interval sets
     * another ISO-8601 duration.
     */
    @Scheduled(fixedDelayString = "${cma.session.cleanup-interval:PT5M}")
    public void purgeExpiredSessions() {
        // Collecting the expired ids into a list before removing them gives the count for the log
        // line.
        final List<String> expiredIds = sessions.entrySet().stream()
                .filter(e -> e.getValue().isExpired())
                .map(Map.Entry::getKey)
                .toList();
        expiredIds.forEach(id -> {
            sessions.remove(id);
            deleteFromDisk(id);
        });
        if (!expiredIds.isEmpty()) {
            LOGGER.info("Purged {} expired session(s)", expiredIds.size());
        }
    }

    /**
     * Failing to create the directory throws, while failing to list it only logs and leaves the
     * map as it was.
     */
    public void loadPersistedSessions() {
        try {
            Files.createDirectories(storeDir);
        } catch (final IOException e) {
            throw new UncheckedIOException("Cannot create session store directory: " + storeDir, e);
        }
        try (final Stream<Path> files = Files.list(storeDir)) {
            files.filter(f -> f.getFileName().toString().endsWith(SESSION_FILE_SUFFIX))
                    .forEach(this::loadSessionFile);
        } catch (final IOException e) {
            LOGGER.warn("Failed to list session store directory {}: {}", storeDir, e.getMessage());
        }
        // The count is the map size after loading, so it also includes any sessions saved before
        // this call.
        LOGGER.info("Loaded {} persisted sessions from {}", sessions.size(), storeDir);
    }

    SecretKey getEncryptionKey() {
        return encryptor.getKey();
    }

    /**
     * Only IOException is caught and logged, leaving the session in memory without a file; an
     * UncheckedIOException from the serializer is not caught here and fails the save Mono.
     */
    private void persistToDisk(final MapSession session) {
        try {
            Files.createDirectories(storeDir);
            final byte[] json = serializer.serialize(session);
            final byte[] encrypted = encryptor.encrypt(json);
            Files.write(sessionFile(session.getId()), encrypted);
        } catch (final IOException e) {
            LOGGER.error("Failed to persist session {} to disk", session.getId(), e);
        }
    }

    private void deleteFromDisk(final String id) {
        try {
            Files.deleteIfExists(sessionFile(id));
        } catch (final IOException e) {
            LOGGER.warn("Failed to delete session file for {}", id, e);
        }
    }

    /**
     * Each file is handled on its own: any exception while reading, decrypting or parsing one file
     * is logged, that file is left on disk, and the others still load.
     */
    private void loadSessionFile(final Path file) {
        try {
            final byte[] encrypted = Files.readAllBytes(file);
            final byte[] json = encryptor.decrypt(encrypted);
            final MapSession session = serializer.deserialize(json);
            // MapSession judges expiry from the stored last-access time plus the interval, so a
            // session that lapsed while the server was down is deleted from disk instead of
            // loaded.
            if (!session.isExpired()) {
                sessions.put(session.getId(), session);
            } else {
                Files.deleteIfExists(file);
                LOGGER.debug("Discarded expired session file {}", file.getFileName());
            }
        } catch (final Exception e) {
            LOGGER.warn("Skipping unreadable session file {}: {}", file.getFileName(), e.getMessage());
        }
    }

    /**
     * A session id "abc" maps to "abc.session" inside storeDir.
     */
    private Path sessionFile(final String sessionId) {
        return storeDir.resolve(sessionId + SESSION_FILE_SUFFIX);
    }
}
