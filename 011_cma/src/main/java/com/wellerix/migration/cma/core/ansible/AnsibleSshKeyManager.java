/*
 * Decides from the ansible type which SSH keys a query needs and where they go. createSshKeyFile
 * writes them through the inherited default method and returns the written ones. getSshKeyFiles
 * applies the same auto-configure and password rule to report the same paths without writing
 * anything. SOURCE and TARGET expect a DefaultAnsiblePathProvider with one key path, and
 * TRANSITION expects a TransitionAnsiblePathProvider with one path per side. Entries that need no
 * key come back as null and are filtered out.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.DefaultAnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.SshConfig;
import com.wellerix.migration.cma.commons.ansible.TransitionAnsiblePathProvider;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.settings.SshSettingType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class AnsibleSshKeyManager implements AnsibleSshKeyGenerator {

    /**
     * For TRANSITION the source key is written before the target key, so the result holds zero,
     * one or two entries. For example, a source with a key and a target using a password yield
     * only the SOURCE entry.
     */
    @Override
    public List<SshKeyFile> createSshKeyFile(GenerateAnsibleDataQuery query,
                                             AnsiblePathProvider ansiblePathProvider, AnsibleType ansibleType) {
        List<SshKeyFile> result = new ArrayList<>();
        switch (ansibleType) {
            case SOURCE:
                result.add(createSshKeyFile(query.getSource(),
                        ((DefaultAnsiblePathProvider) ansiblePathProvider).getSshKeyFilePath(), SshKeyType.SOURCE));
                break;
            case TARGET:
                result.add(createSshKeyFile(query.getTarget(),
                        ((DefaultAnsiblePathProvider) ansiblePathProvider).getSshKeyFilePath(), SshKeyType.TARGET));
                break;
            case TRANSITION:
                TransitionAnsiblePathProvider transitionAnsiblePathProvider = (TransitionAnsiblePathProvider) ansiblePathProvider;
                result.add(createSshKeyFile(query.getSource(), transitionAnsiblePathProvider.getSourceSshKeyFilePath(),
                        SshKeyType.SOURCE));
                result.add(createSshKeyFile(query.getTarget(), transitionAnsiblePathProvider.getTargetSshKeyFilePath(),
                        SshKeyType.TARGET));
                break;
            // No current AnsibleType reaches this branch; it covers constants added to the enum
            // later.
            default:
                throw new ApiException("Unsupported ansible type: " + ansibleType);
        }

        // Nulls here mark configs for which no file was written.
        return result.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Turns the boolean write result into a tagged entry, or null when nothing was written, so the
     * caller can filter it out.
     */
    private SshKeyFile createSshKeyFile(SshConfig sshConfig, Path sshKeyFilePath, SshKeyType sshKeyType) {
        if (createSshKeyFile(sshConfig, sshKeyFilePath)) {
            return new SshKeyFile(sshKeyType, sshKeyFilePath.toString());
        }

        return null;
    }

    /**
     * Reports the key paths for the type without touching the file system. Entries whose config
     * has auto-configure off or the password type are left out, as no key is written for them.
     */
    public List<SshKeyFile> getSshKeyFiles(GenerateAnsibleDataQuery query, AnsiblePathProvider ansiblePathProvider,
                                           AnsibleType ansibleType) {
        List<SshKeyFile> result = new ArrayList<>();
        // Uses the same type-to-provider mapping as createSshKeyFile, so both methods give the
        // same paths for one query.
        switch (ansibleType) {
            case SOURCE:
                result.add(getSourceSshKey(query, ((DefaultAnsiblePathProvider) ansiblePathProvider)
                        .getSshKeyFilePath().toString()));
                break;
            case TARGET:
                result.add(getTargetSshKey(query, ((DefaultAnsiblePathProvider) ansiblePathProvider)
                        .getSshKeyFilePath().toString()));
                break;
            case TRANSITION:
                TransitionAnsiblePathProvider transitionAnsiblePathProvider = (TransitionAnsiblePathProvider) ansiblePathProvider;
                result.add(getSourceSshKey(query,
                        transitionAnsiblePathProvider.getSourceSshKeyFilePath().toString()));
                result.add(getTargetSshKey(query,
                        transitionAnsiblePathProvider.getTargetSshKeyFilePath().toString()));
                break;
        }
        return result.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * A missing source is an error, while null means only that no key file is written for it.
     */
    private static SshKeyFile getSourceSshKey(GenerateAnsibleDataQuery query, String sshKeyFile) {
        if (query.getSource() == null) {
            throw new ApiException("Source is required to get the ssh key file");
        }

        // This is the same condition the default write method checks, so it reports exactly the
        // keys a write would produce.
        if (!query.getSource().isAutoConfigureSsh() || query.getSource().getSshSettingType() == SshSettingType.SSH_PASSWORD) {
            return null;
        }

        return new SshKeyFile(SshKeyType.SOURCE, sshKeyFile);
    }

    /**
     * Mirrors getSourceSshKey for the target side, with the same error and null rules.
     */
    private static SshKeyFile getTargetSshKey(GenerateAnsibleDataQuery query, String sshKeyFile) {
        if (query.getTarget() == null) {
            throw new ApiException("Target is required to get the ssh key file");
        }

        if (!query.getTarget().isAutoConfigureSsh() || query.getTarget().getSshSettingType() == SshSettingType.SSH_PASSWORD) {
            return null;
        }

        return new SshKeyFile(SshKeyType.TARGET, sshKeyFile);
    }
}
