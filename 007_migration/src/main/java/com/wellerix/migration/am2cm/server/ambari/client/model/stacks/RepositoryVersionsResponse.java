/*
 * Response model for the object under the "RepositoryVersions" key, reading six descriptive fields
 * of one repository version.
 */
package com.wellerix.migration.am2cm.server.ambari.client.model.stacks;

import com.wellerix.migration.am2cm.server.ambari.client.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@JsonIgnoreProperties(value = {"operating_systems"})
public class RepositoryVersionsResponse extends BaseResponse {

	@JsonProperty("RepositoryVersions")
	private RepositoryVersion repositoryVersion;

	// Any key not in this list, such as nested operating-system data, is ignored; "id" and "type"
	// bind by their own names.
	@JsonIncludeProperties({"id", "display_name", "repository_version", "stack_name", "stack_version", "type"})
	@Data
	@Builder
	@NoArgsConstructor
	@AllArgsConstructor
	public static class RepositoryVersion {
		private Long id;

		@JsonProperty("display_name")
		private String displayName;

		@JsonProperty("repository_version")
		private String repositoryVersion;

		@JsonProperty("stack_name")
		private String stackName;

		@JsonProperty("stack_version")
		private String stackVersion;

		private String type;
	}

}
