package com.wellerix.migration.cma.master.commons;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The plugin properties prefixed with cma.pc.
 */
@ConfigurationProperties("cma.pc")
@Data
public class PCProperties {

  /**
   * Each nested block starts as a fresh instance, so its getters never return null when no cma.pc
   * keys are set, and each unset field keeps its default. This field's name gives the key
   * cma.pc.rm-policy-properties.
   */
  private ApplicationProperties.RMPolicyProperties rmPolicyProperties = new ApplicationProperties.RMPolicyProperties();

  private OozieExportProperties oozieExportProperties = new OozieExportProperties();

  @Data
  public static class OozieExportProperties {

    /**
     * Folder, under a transition's Ansible data path, where the Oozie jobs are exported.
     */
    String path = "oozie-export";
  }
}
