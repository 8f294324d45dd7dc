/*
 * Builds the Ansible path provider for a given kind of run. Each provider gets the shared Ansible
 * properties, the data settings for its kind, the CMA home directory and the caller's variable
 * substitutor. Every call returns a new provider rather than a cached one.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.SourceAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.TargetAnsiblePathProvider;
import com.wellerix.migration.cma.master.commons.ansible.TransitionAnsiblePathProvider;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AnsiblePathProviderFactory {
  private final ApplicationProperties.AnsibleProperties ansibleProperties;

  /**
   * Field-injected after the constructor runs, so it holds a value only once Spring has finished
   * wiring the bean; create() relies on that.
   */
  @Value("${cma.home}")
  private String cmaRootDir;

  AnsiblePathProviderFactory(ApplicationProperties applicationProperties) {
    this.ansibleProperties = applicationProperties.getAnsible();
  }

  /**
   * A null type is rejected with IllegalArgumentException before the switch is reached.
   */
  public AnsiblePathProvider create(AnsibleType ansibleType, StringSubstitutor pathVariableSubstitutor) {
    if (ansibleType == null) {
      throw new IllegalArgumentException("AnsibleType cannot be null");
    }

    AnsiblePathProvider provider;
    switch (ansibleType) {
      case SOURCE:
      // CLUSTER runs share the source provider and the source data settings.
      case CLUSTER:
        provider = new SourceAnsiblePathProvider(ansibleProperties, ansibleProperties.getSourceData(),
            cmaRootDir, pathVariableSubstitutor);
        break;
      case TARGET:
        provider = new TargetAnsiblePathProvider(ansibleProperties, ansibleProperties.getTargetData(),
            cmaRootDir, pathVariableSubstitutor);
        break;
      case TRANSITION:
        provider = new TransitionAnsiblePathProvider(ansibleProperties, ansibleProperties.getTransitionData(),
            cmaRootDir, pathVariableSubstitutor);
        break;
      default:
        // Reached only for an AnsibleType constant not handled by the cases above.
        throw new IncompatibleClassChangeError();
    }
    return provider;
  }
}
