package com.wellerix.migration.cma.authorization.server.federation.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.security.core.CredentialsContainer;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The authenticated user: its stored (encoded) password and its roles as {@link CmaRole}
 * authorities. The password is erased once authentication is done, so it is neither kept in the
 * session nor in stored authorizations.
 */
@Getter
@ToString(exclude = "password")
@EqualsAndHashCode(of = "username")
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CmaUser implements UserDetails, CredentialsContainer, Serializable {

    private String username;

    private String password;

    private List<CmaRole> authorities;

    private boolean accountNonExpired;

    private boolean accountNonLocked;

    private boolean enabled;

    private boolean credentialsNonExpired;

    @Override
    public void eraseCredentials() {
        password = null;
    }
}
