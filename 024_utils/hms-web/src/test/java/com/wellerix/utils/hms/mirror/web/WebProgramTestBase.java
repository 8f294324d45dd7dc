/*
 * Starts the whole Spring Boot program once on a random port for the controller tests that extend
 * this class, with its working folders created under target before the context is built.
 * Subclasses reach the program through the autowired TestRestTemplate and call(), which sends each
 * request with the admin's bearer token. adminToken() creates or logs in that admin once and keeps
 * the token in a static field shared by all subclasses.
 */
package com.wellerix.utils.hms.mirror.web;

import com.wellerix.utils.hms.mirror.domain.auth.AuthResponse;
import com.wellerix.utils.hms.mirror.domain.auth.LoginRequest;
import com.wellerix.utils.hms.mirror.domain.auth.RegisterRequest;
import com.wellerix.utils.hms.mirror.exceptions.RegistrationDisabledException;
import com.wellerix.utils.hms.mirror.service.AuthService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * One running program for all controller tests: RocksDB, drivers, keytabs and settings in a
 * temporary folder, a local folder as the Maven repository, and the admin user registered through
 * the program's own AuthService.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class WebProgramTestBase {

    protected static final Path WORK_DIR;
    protected static final Path MAVEN_REPO;

    static {
        try {
            // The static block runs when the class loads, before Spring reads the properties
            // below, so both paths exist by the time they are registered; target is created if it
            // is missing.
            WORK_DIR = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "hms-web-test").toAbsolutePath();
            MAVEN_REPO = Files.createDirectories(WORK_DIR.resolve("maven-repo"));
            // the JWT-secret administration writes web.properties below user.home
            System.setProperty("user.home", WORK_DIR.toString());
        } catch (IOException e) {
            // A static initializer cannot throw the checked IOException, so it is wrapped and
            // loading the class fails.
            throw new ExceptionInInitializerError(e);
        }
    }

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        registry.add("hms-mirror.working-directory-base", WORK_DIR::toString);
        // Drivers are resolved from the local folder, given as a file URI, instead of a remote
        // repository.
        registry.add("hms-mirror.drivers.repository-url", () -> MAVEN_REPO.toUri().toString());
        registry.add("hms-mirror.keystore.password", () -> "test-keystore-password");
        registry.add("hms-mirror.llm.cli-path", () -> WORK_DIR.resolve("agent-cli").toString());
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    private AuthService authService;

    private static String adminToken;

    protected String adminToken() {
        if (adminToken == null) {
            AuthResponse response;
            // Registration is tried first; when it is refused with RegistrationDisabledException,
            // the same credentials log in instead, so either path ends with an admin token.
            try {
                response = authService.register(new RegisterRequest("admin", "admin@example.com", "admin-password"));
            } catch (RegistrationDisabledException e) {
                response = authService.login(new LoginRequest("admin", "admin-password"));
            }
            adminToken = response.getAccessToken();
        }
        return adminToken;
    }

    protected HttpHeaders adminHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(adminToken());
        headers.setContentType(MediaType.APPLICATION_JSON);
        return headers;
    }

    /**
     * A null body yields an entity that carries only the admin headers, which is how the GET and
     * DELETE calls use it.
     */
    protected <T> ResponseEntity<T> call(HttpMethod method, String path, Object body, Class<T> type) {
        return rest.exchange(path, method, new HttpEntity<>(body, adminHeaders()), type);
    }
}
