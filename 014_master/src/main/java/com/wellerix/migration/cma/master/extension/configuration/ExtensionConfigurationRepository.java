/*
 * Spring Data repository whose derived queries find configuration rows by extension id, optionally
 * narrowed to one setting key.
 */
package com.wellerix.migration.cma.master.extension.configuration;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ExtensionConfigurationRepository
    extends JpaRepository<ExtensionConfiguration, Long> {

  /**
   * Because it returns an Optional, more than one row for the same pair makes the query fail
   * instead of picking one.
   */
  Optional<ExtensionConfiguration> findByExtensionIdAndSettingKey(
      String extensionId, String settingKey);

  List<ExtensionConfiguration> findByExtensionId(String extensionId);
}
