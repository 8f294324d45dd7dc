/*
 * Spring Data JPA repository for UserSettingDef, keyed by its String settingKey, with only the
 * inherited CRUD methods.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserSettingDefRepository extends JpaRepository<UserSettingDef, String> {
}
