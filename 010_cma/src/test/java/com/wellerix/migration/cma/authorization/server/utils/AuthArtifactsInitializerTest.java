package com.wellerix.migration.cma.authorization.server.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthArtifactsInitializerTest {

    private static final Path RESOURCE_LISTS = Path.of("src/main/auth-artifacts");
    private static final Path SHIPPED_SEED = Path.of("src/main/resources/db/data");
    private static final List<String> SEED_FILES = List.of("resource.csv", "resource_scope.csv", "policy.csv",
            "policy_scope.csv", "role.csv", "role_policy.csv");

    @TempDir
    Path dataDir;

    @Test
    void mainBuildsTheShippedSeedFromTheResourceLists() throws IOException {
        writeEmptyManualFiles();

        AuthArtifactsInitializer.main(new String[]{RESOURCE_LISTS.toString(), dataDir.toString()});

        for (String file : SEED_FILES) {
            assertThat(dataDir.resolve(file)).as(file).hasSameTextualContentAs(SHIPPED_SEED.resolve(file));
        }
        assertThat(Files.readAllLines(dataDir.resolve("role_policy.csv")))
                .contains("ROLE_CMA_ADMIN,Auth Role Delete", "ROLE_CMA_VIEWER,Auth Role Read")
                .doesNotContain("ROLE_CMA_VIEWER,Auth Role Delete", "ROLE_CMA_OPERATOR,Auth Role Update");
    }

    @Test
    void manualPolicyOnUnknownResourceIsRejected() throws IOException {
        writeEmptyManualFiles();
        Files.write(dataDir.resolve("policy.csv"), List.of("NAME,RESOURCE_NAME,VERSION", "Jobs Read,Jobs,1"));
        Files.write(dataDir.resolve("policy_scope.csv"), List.of("POLICY_NAME,SCOPE_NAME", "Jobs Read,GET"));

        assertThatThrownBy(() -> new AuthArtifactsInitializer(RESOURCE_LISTS.toString(), dataDir.toString()))
                .isInstanceOf(AuthArtifactsVerificationException.class)
                .hasMessage("Policy 'Jobs Read' uses not defined resource 'Jobs'");
    }

    private void writeEmptyManualFiles() throws IOException {
        Files.write(dataDir.resolve("policy.csv"), List.of("NAME,RESOURCE_NAME,VERSION"));
        Files.write(dataDir.resolve("policy_scope.csv"), List.of("POLICY_NAME,SCOPE_NAME"));
        Files.write(dataDir.resolve("role.csv"), List.of("NAME,VERSION"));
        Files.write(dataDir.resolve("role_policy.csv"), List.of("ROLE_NAME,POLICY_NAME"));
    }
}
