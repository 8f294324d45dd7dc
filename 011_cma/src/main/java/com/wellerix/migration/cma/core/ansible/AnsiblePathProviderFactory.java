/*
 * Builds the AnsiblePathProvider for a requested Ansible type. It combines the shared Ansible
 * properties, the data section for that type, the configured root directory and a path-variable
 * substitutor supplied by the caller. The properties are read once at construction.
 */
package com.wellerix.migration.cma.core.ansible;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.SourceAnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.TargetAnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.TransitionAnsiblePathProvider;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AnsiblePathProviderFactory {

  /**
   * Field injection runs after the constructor, so this value is null inside the constructor and
   * is only usable from create.
   */
  @Value("${am2cm.home}")
  private String cmaRootDir;

  private final ApplicationProperties.AnsibleProperties ansibleProperties;

  AnsiblePathProviderFactory(ApplicationProperties applicationProperties) {
    this.ansibleProperties = applicationProperties.getAnsible();
  }

  public AnsiblePathProvider create(AnsibleType ansibleType, StringSubstitutor pathVariableSubstitutor) {
    // Rejected explicitly because a switch on a null enum would otherwise throw a
    // NullPointerException.
    if (ansibleType == null) {
      throw new IllegalArgumentException("AnsibleType cannot be null");
    }

    // This switch has no default branch, so it compiles only while every AnsibleType constant has
    // a case. Adding a constant requires a matching case here.
    return switch (ansibleType) {
      case SOURCE -> new SourceAnsiblePathProvider(ansibleProperties, ansibleProperties.getSourceData(), cmaRootDir, pathVariableSubstitutor);
      case TARGET -> new TargetAnsiblePathProvider(ansibleProperties, ansibleProperties.getTargetData(), cmaRootDir, pathVariableSubstitutor);
      case TRANSITION -> new TransitionAnsiblePathProvider(ansibleProperties, ansibleProperties.getTransitionData(), cmaRootDir, pathVariableSubstitutor);
    };
  }
}
