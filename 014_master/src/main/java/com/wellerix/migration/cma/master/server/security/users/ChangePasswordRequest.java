/*
 * Carries the old and new password for a password change; both are left out of the generated
 * toString.
 */
package com.wellerix.migration.cma.master.server.security.users;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChangePasswordRequest {

    @ToString.Exclude
    private String oldPassword;

    @ToString.Exclude
    private String newPassword;

}
