/*
 * Request body for changing a client secret, carrying the current secret and the new one. Bean
 * Validation rejects either field when it is null or outside 8 to 128 characters, so a 7-character
 * secret fails.
 */
package com.wellerix.migration.cma.authorization.server.web.clients;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChangeSecretClientRequest {
    @Size(min = 8, max = 128, message = "Old client secret must be between 8 and 128 characters")
    @NotNull(message = "Old client secret is mandatory")
    private String oldClientSecret;

    @Size(min = 8, max = 128, message = "New client secret must be between 8 and 128 characters")
    @NotNull(message = "New client secret is mandatory")
    private String newClientSecret;
}
