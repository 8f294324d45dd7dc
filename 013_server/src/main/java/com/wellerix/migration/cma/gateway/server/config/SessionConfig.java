package com.wellerix.migration.cma.gateway.server.config;

import com.wellerix.migration.cma.gateway.server.session.EncryptedFileSessionRepository;
import com.wellerix.migration.cma.gateway.server.session.SessionEncryptionKeyService;
import com.wellerix.migration.cma.gateway.server.session.SessionEncryptor;
import com.wellerix.migration.cma.gateway.server.session.SessionSerializer;

import java.nio.file.Path;
import java.time.Duration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.session.config.annotation.web.server.EnableSpringWebSession;

/**
 * Web sessions live in {@link EncryptedFileSessionRepository}: one AES-encrypted file per session
 * in cma.session.dir, with the key kept in cma.session.key-file. Sessions written by an earlier run
 * are loaded at startup; expired ones are purged every cma.session.cleanup-interval.
 */
@Configuration
@EnableSpringWebSession
public class SessionConfig {

    @Bean
    public SessionEncryptor sessionEncryptor(@Value("${cma.session.key-file}") final Path keyFile) {
        return new SessionEncryptor(new SessionEncryptionKeyService(keyFile).loadOrGenerateKey());
    }

    @Bean
    public EncryptedFileSessionRepository sessionRepository(@Value("${cma.session.dir}") final Path storeDir,
                                                            @Value("${cma.session.timeout:30m}") final Duration timeout,
                                                            final SessionEncryptor sessionEncryptor) {
        final EncryptedFileSessionRepository repository =
                new EncryptedFileSessionRepository(storeDir, sessionEncryptor, new SessionSerializer(), timeout);
        repository.loadPersistedSessions();
        return repository;
    }
}
