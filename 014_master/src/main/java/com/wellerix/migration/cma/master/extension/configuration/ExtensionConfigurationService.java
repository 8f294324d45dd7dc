/*
 * Spring service that reads and upserts extension settings through
 * ExtensionConfigurationRepository. Reads run in read-only transactions, and each write runs in
 * its own transaction.
 */
package com.wellerix.migration.cma.master.extension.configuration;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ExtensionConfigurationService {

  private final ExtensionConfigurationRepository repository;

  @Transactional(readOnly = true)
  public Optional<String> getValue(String extensionId, String key) {
    // The result is empty both when no row exists and when the row's value is null, because
    // Optional.map turns a null result into empty.
    return repository.findByExtensionIdAndSettingKey(extensionId, key)
        .map(ExtensionConfiguration::getSettingValue);
  }

  @Transactional(readOnly = true)
  public List<ExtensionConfiguration> getAllValues(String extensionId) {
    return repository.findByExtensionId(extensionId);
  }

  @Transactional
  public ExtensionConfiguration saveValue(String extensionId, String key, String value) {
    // Upsert: reuse the row for this extension and key if there is one; otherwise start a new,
    // unsaved entity with only those two fields. The value and timestamp are then set the same way
    // in both cases, and save inserts or updates.
    var config = repository.findByExtensionIdAndSettingKey(extensionId, key)
        .orElseGet(() -> ExtensionConfiguration.builder()
            .extensionId(extensionId)
            .settingKey(key)
            .build());
    config.setSettingValue(value);
    config.setUpdatedAt(Instant.now());
    return repository.save(config);
  }
}
