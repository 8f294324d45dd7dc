/*
 * Checks that a source set to SSH password mode gets no key files, even though autoConfigureSsh is
 * on and the path provider offers a key path.
 */
package com.wellerix.migration.cma.master.core.ansible;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.master.commons.ansible.DefaultAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.settings.SshSettingType;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AnsibleSshKeyManagerTest {

    @Test
    void passwordModeListsNoKeyFile() {
        ManagedCluster source = ManagedCluster.builder().autoConfigureSsh(true).sshSettingType(SshSettingType.SSH_PASSWORD).build();
        DefaultAnsiblePathProvider paths = mock(DefaultAnsiblePathProvider.class);
        // Stubbed with a real path, so the empty result comes from the password mode and not from
        // a missing key path.
        when(paths.getSshKeyFilePath()).thenReturn(Path.of("ssh", "id_rsa"));

        assertThat(new AnsibleSshKeyManager().getSshKeyFiles(GenerateAnsibleDataQuery.builder().source(source).build(),
                paths, AnsibleType.SOURCE)).isEmpty();
    }
}
