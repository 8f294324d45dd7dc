/*
 * Input an administrator sends to add a user. The primitive admin flag reads as false when
 * omitted, and no password is supplied here.
 */
package com.wellerix.utils.hms.mirror.domain.user;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An administrator's creation of a user.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateUserRequest {
    private String username;
    private String email;
    private boolean admin;
}
