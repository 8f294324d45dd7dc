/*
 * Mutable Lombok data holder that carries the settings for creating a target, with builder and
 * constructors generated. Each of its five fields is marked non-null for Jakarta Bean Validation.
 */
package com.wellerix.migration.cma.core.targets.model;

import com.wellerix.migration.cma.core.ssh_settings.SshSettings;
import com.wellerix.migration.cma.core.targets.settings.TargetUserSettingView;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CreateTarget {

	@NotNull
	private String targetTypeId;
	@NotNull
	private Long targetServerId;
	@NotNull
	private String targetClusterId;
	@NotNull
	private SshSettings sshSettings;
	@NotNull
	private List<TargetUserSettingView> targetUserSettings;

}
