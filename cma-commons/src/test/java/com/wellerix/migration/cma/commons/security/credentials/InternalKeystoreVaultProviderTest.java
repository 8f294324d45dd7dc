/*
 * Checks that secrets persist in the keystore file: one provider writes and patches, a second
 * provider on the same file reads the merged keys and deletes, and the first sees the deletion
 * because each call reloads the file.
 */
package com.wellerix.migration.cma.commons.security.credentials;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InternalKeystoreVaultProviderTest {

    @TempDir
    Path dir;

    @Test
    void secretsSurviveInTheKeystoreFileAndPatchMergesKeys() {
        // The data folder does not exist yet; the first store creates it.
        String file = dir.resolve("data/credentials.p12").toString();
        VaultProvider provider = new InternalKeystoreVaultProvider(file, "pw", "cma-auth");

        String stored = provider.writeSecret("clients/agent/secret", Map.of("secret", "s1"));
        // The returned path is the engine prefix, then the namespace, then the given path.
        assertThat(stored).isEqualTo("secret/cma-auth/clients/agent/secret");
        provider.patchSecret("clients/agent/secret", Map.of("other", "o"));

        // a second provider on the same file sees the secret, by relative or returned path
        VaultProvider reopened = new InternalKeystoreVaultProvider(file, "pw", "cma-auth");
        assertThat(reopened.readSecret(stored)).containsExactlyInAnyOrderEntriesOf(Map.of("secret", "s1", "other", "o"));
        assertThat(reopened.exists("clients/agent/secret")).isTrue();

        reopened.deleteSecret(stored);
        assertThat(provider.exists("clients/agent/secret")).isFalse();
        assertThat(provider.readSecret("clients/agent/secret")).isEmpty();

        // The file exists, so loading it with another password fails before any alias is read.
        assertThatThrownBy(() -> new InternalKeystoreVaultProvider(file, "wrong", "cma-auth").readSecret("x"))
                .isInstanceOf(IllegalStateException.class);
    }
}
