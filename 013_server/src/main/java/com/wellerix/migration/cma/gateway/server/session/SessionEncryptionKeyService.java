/*
 * Supplies the AES key for session encryption, kept as hex text in one file. If the file exists it
 * is read and its length checked; otherwise 32 random bytes are generated, written out, and then
 * returned. The same key is therefore reused across restarts as long as the file survives.
 */
package com.wellerix.migration.cma.gateway.server.session;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionEncryptionKeyService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SessionEncryptionKeyService.class);

    /**
     * 32 bytes is 64 hex characters in the key file.
     */
    private static final int KEY_SIZE_BYTES = 32; // 256-bit AES
    private static final Set<PosixFilePermission> KEY_FILE_PERMISSIONS =
            PosixFilePermissions.fromString("rw-------");

    private final Path keyFile;

    public SessionEncryptionKeyService(final Path keyFile) {
        this.keyFile = keyFile;
    }

    public SecretKey loadOrGenerateKey() {
        if (Files.exists(keyFile)) {
            return loadKey();
        }
        return generateAndPersistKey();
    }

    private SecretKey loadKey() {
        try {
            // Surrounding whitespace such as a trailing newline is stripped before parsing; text
            // that is not valid hex makes parseHex throw IllegalArgumentException, which is not
            // wrapped.
            final String hex = Files.readString(keyFile).strip();
            final byte[] keyBytes = HexFormat.of().parseHex(hex);
            if (keyBytes.length != KEY_SIZE_BYTES) {
                throw new IllegalStateException(
                        "Session key file " + keyFile + " contains " + keyBytes.length +
                        " bytes; expected " + KEY_SIZE_BYTES);
            }
            LOGGER.info("Loaded session encryption key from {}", keyFile);
            return new SecretKeySpec(keyBytes, "AES");
        } catch (final IOException e) {
            throw new UncheckedIOException("Failed to read session encryption key from " + keyFile, e);
        }
    }

    private SecretKey generateAndPersistKey() {
        try {
            final byte[] keyBytes = new byte[KEY_SIZE_BYTES];
            new SecureRandom().nextBytes(keyBytes);

            // keyFile needs a parent directory component, because the temp file is created beside
            // it so that the move stays within one directory.
            Files.createDirectories(keyFile.getParent());

            // Atomic write: write to temp file, set permissions, move into place
            final Path tempFile = Files.createTempFile(
                    keyFile.getParent(), ".session-key-", ".tmp",
                    PosixFilePermissions.asFileAttribute(KEY_FILE_PERMISSIONS));
            try {
                // The temp file already has owner-only read and write from creation, so the key
                // text is never written to a file with wider permissions; creating it with that
                // attribute needs a POSIX file system.
                Files.writeString(tempFile, HexFormat.of().formatHex(keyBytes));
                // If the move fails, including when ATOMIC_MOVE is not supported, the temp file is
                // deleted and the error is wrapped as an UncheckedIOException below.
                Files.move(tempFile, keyFile, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                Files.deleteIfExists(tempFile);
                throw e;
            }

            LOGGER.info("Generated new session encryption key at {}", keyFile);
            return new SecretKeySpec(keyBytes, "AES");
        } catch (final IOException e) {
            throw new UncheckedIOException("Failed to persist session encryption key to " + keyFile, e);
        }
    }
}
