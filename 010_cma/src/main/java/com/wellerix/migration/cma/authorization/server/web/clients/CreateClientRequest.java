/*
 * Request body for creating a client. It adds a mandatory secret of 8 to 128 characters to the
 * fields inherited from UpdateClientRequest, and the class-level
 * AuthorizationCodeGrantTypeConstraint checks the whole object. Lombok's equality includes the
 * parent's fields.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import com.wellerix.migration.cma.authorization.server.web.clients.validation.AuthorizationCodeGrantTypeConstraint;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@AuthorizationCodeGrantTypeConstraint
@SuperBuilder
@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class CreateClientRequest extends UpdateClientRequest {

    @Size(min = 8, max = 128, message = "Client secret must be between 8 and 128 characters")
    @NotNull(message = "Client secret is mandatory")
    private String clientSecret;
}
