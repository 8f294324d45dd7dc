/*
 * Holds the input for creating a user through the Lombok builder. When validated, it rejects a
 * blank name or password, a null auth type or enabled flag, an empty role list, or any blank role
 * name, each with its own message.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import com.wellerix.migration.cma.authorization.server.entities.AuthType;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Builder;

@Builder
public record CreateUserRequest(
        @NotBlank(message = "User name is mandatory")
        String name,
        @NotBlank(message = "User password is mandatory")
        String password,
        @NotNull(message = "Auth type is mandatory")
        AuthType authType,
        @NotNull(message = "Enabled value is mandatory")
        Boolean enabled,
        @NotEmpty(message = "Roles shouldn't be empty")
        List<@NotBlank(message = "Role name shouldn't be blank") String> roles
) {
}
