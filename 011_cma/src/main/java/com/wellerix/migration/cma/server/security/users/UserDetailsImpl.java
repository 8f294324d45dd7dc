package com.wellerix.migration.cma.server.security.users;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Spring Security view of a {@link User}. A local user's authorities are its stored roles; an LDAP
 * user gets the authorities its directory groups mapped to. An inactive user is disabled.
 */
public class UserDetailsImpl implements UserDetails {

    private final User user;

    private final List<GrantedAuthority> authorities;

    public UserDetailsImpl(User user) {
        this(user, user.getRoles().stream()
                .map(SimpleGrantedAuthority::new)
                .toList());
    }

    public UserDetailsImpl(User user, Collection<? extends GrantedAuthority> authorities) {
        this.user = user;
        this.authorities = List.copyOf(authorities);
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return authorities;
    }

    @Override
    public String getPassword() {
        return user.getPassword();
    }

    @Override
    public String getUsername() {
        return user.getUserName();
    }

    @Override
    public boolean isEnabled() {
        return user.isActive();
    }
}
