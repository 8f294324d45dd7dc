/*
 * Checks that getSshKeyFiles returns no key files for a source set to password SSH with
 * auto-configured SSH turned on.
 */
package com.wellerix.migration.cma.core.ansible;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.commons.ansible.DefaultAnsiblePathProvider;
import com.wellerix.migration.cma.commons.domain.sources.Source;
import com.wellerix.migration.cma.commons.settings.SshSettingType;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AnsibleSshKeyManagerTest {

    @Test
    void passwordModeListsNoKeyFile() {
        Source source = Source.builder().autoConfigureSsh(true).sshSettingType(SshSettingType.SSH_PASSWORD).build();
        DefaultAnsiblePathProvider paths = mock(DefaultAnsiblePathProvider.class);
        // The mocked provider still reports a key-file path, so the empty result must come from
        // the SSH setting type and not from a missing path.
        when(paths.getSshKeyFilePath()).thenReturn(Path.of("ssh", "id_rsa"));

        assertThat(new AnsibleSshKeyManager().getSshKeyFiles(GenerateAnsibleDataQuery.builder().source(source).build(),
                paths, AnsibleType.SOURCE)).isEmpty();
    }
}
