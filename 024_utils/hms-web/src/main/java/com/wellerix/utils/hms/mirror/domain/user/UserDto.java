/*
 * A user's own view of their account: id, username, email and role names, with no account state or
 * timestamps.
 */
package com.wellerix.utils.hms.mirror.domain.user;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user's profile as shown to themselves.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserDto {
    private String id;
    private String username;
    private String email;
    private Set<String> roles;
}
