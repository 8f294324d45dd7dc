/*
 * Builds the list of SSH key files for a query, choosing which sides to handle from the
 * AnsibleType. createSshKeyFile writes the keys to disk through the interface's default method.
 * getSshKeyFiles only works out which entries would apply, without touching disk. Both cast the
 * path provider: DefaultAnsiblePathProvider for a single side, TransitionAnsiblePathProvider for
 * TRANSITION. The caller must therefore pass the kind that matches the type. A side with no key
 * yields null, and nulls are filtered from the returned list.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.DefaultAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.SshConfig;
import com.wellerix.migration.cma.master.commons.ansible.TransitionAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.settings.SshSettingType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class AnsibleSshKeyManager implements AnsibleSshKeyGenerator {

  @Override
  public List<SshKeyFile> createSshKeyFile(GenerateAnsibleDataQuery query, AnsiblePathProvider ansiblePathProvider,
                                            AnsibleType ansibleType) {
    List<SshKeyFile> result = new ArrayList<>();
    // CLUSTER has no case here, so it reaches the default branch and throws.
    switch (ansibleType) {
      case SOURCE:
        result.add(
            createSshKeyFile(
                query.getSource(),
                ((DefaultAnsiblePathProvider) ansiblePathProvider).getSshKeyFilePath(),
                SshKeyType.SOURCE));
        break;
      case TARGET:
        result.add(
            createSshKeyFile(
                query.getTarget(),
                ((DefaultAnsiblePathProvider) ansiblePathProvider).getSshKeyFilePath(),
                SshKeyType.TARGET));
        break;
      // TRANSITION handles both sides, each with its own key path from the transition provider, so
      // the list can hold zero, one or two entries.
      case TRANSITION:
        TransitionAnsiblePathProvider transitionAnsiblePathProvider
            = (TransitionAnsiblePathProvider) ansiblePathProvider;
        result.add(createSshKeyFile(
            query.getSource(), transitionAnsiblePathProvider.getSourceSshKeyFilePath(), SshKeyType.SOURCE));
        result.add(createSshKeyFile(
            query.getTarget(), transitionAnsiblePathProvider.getTargetSshKeyFilePath(), SshKeyType.TARGET));
        break;
      default:
        throw new ApiException("Unsupported ansible type: " + ansibleType);
    }

    // For example, in TRANSITION with an auto-configured source key and a target using
    // SSH_PASSWORD, the result holds only the SOURCE entry.
    return result.stream().filter(Objects::nonNull).collect(Collectors.toList());
  }

  /**
   * Adds the side tag to the default method's result. It gives null when nothing was written,
   * which the callers filter out.
   */
  private SshKeyFile createSshKeyFile(SshConfig sshConfig, Path sshKeyFilePath, SshKeyType sshKeyType) {
    if (createSshKeyFile(sshConfig, sshKeyFilePath)) {
      return new SshKeyFile(sshKeyType, sshKeyFilePath.toString());
    }

    return null;
  }

  /**
   * Lists the same entries that createSshKeyFile would produce, but without writing files. A null
   * source or target needed by the type raises ApiException.
   */
  public List<SshKeyFile> getSshKeyFiles(
      GenerateAnsibleDataQuery query, AnsiblePathProvider ansiblePathProvider, AnsibleType ansibleType) {
    List<SshKeyFile> result = new ArrayList<>();
    switch (ansibleType) {
      case SOURCE:
        result.add(getSourceSshKey(query, ((DefaultAnsiblePathProvider)
            ansiblePathProvider).getSshKeyFilePath().toString()));
        break;
      case TARGET:
        result.add(getTargetSshKey(query, ((DefaultAnsiblePathProvider)
            ansiblePathProvider).getSshKeyFilePath().toString()));
        break;
      case TRANSITION:
        TransitionAnsiblePathProvider transitionAnsiblePathProvider
            = (TransitionAnsiblePathProvider) ansiblePathProvider;
        result.add(getSourceSshKey(
            query, transitionAnsiblePathProvider.getSourceSshKeyFilePath().toString()));
        result.add(getTargetSshKey(
            query, transitionAnsiblePathProvider.getTargetSshKeyFilePath().toString()));
        break;
      // Unlike createSshKeyFile, an unhandled type such as CLUSTER gives an empty list instead of
      // an exception.
      default:
    }

    return result.stream().filter(Objects::nonNull).collect(Collectors.toList());
  }

  /**
   * A missing source is an error; turned-off auto-configuration or a password setting type gives
   * null, as createSshKeyFile writes no key for either.
   */
  private static SshKeyFile getSourceSshKey(GenerateAnsibleDataQuery query, String sshKeyFile) {
    if (query.getSource() == null) {
      throw new ApiException("Source is required to get the ssh key file");
    }
    // This check must stay in step with the default createSshKeyFile, or the listed paths would
    // not match the files actually written.
    if (!query.getSource().isAutoConfigureSsh() || query.getSource().getSshSettingType() == SshSettingType.SSH_PASSWORD) {
      return null;
    }

    return new SshKeyFile(SshKeyType.SOURCE, sshKeyFile);
  }

  /**
   * Applies the same rules as getSourceSshKey to the target side of the query.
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
