/*
 * Input for updating an existing user whose name is passed separately. The password is re-encoded
 * on each update. When validated, the enabled flag and a non-empty list of non-blank role names
 * are required.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Builder;

@Builder
public record UpdateUserRequest(
        @NotBlank(message = "User password is mandatory")
        String password,
        @NotNull(message = "Enabled value is mandatory")
        Boolean enabled,
        @NotEmpty(message = "Roles shouldn't be empty")
        List<@NotBlank(message = "Role name shouldn't be blank") String> roles
) {
}
