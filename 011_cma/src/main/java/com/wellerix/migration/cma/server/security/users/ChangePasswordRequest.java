/*
 * Holds the old and new password sent to the change-password endpoint. Lombok generates the
 * accessors, the builder and both constructors.
 */
package com.wellerix.migration.cma.server.security.users;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ChangePasswordRequest {

    private String oldPassword;
    private String newPassword;

}
