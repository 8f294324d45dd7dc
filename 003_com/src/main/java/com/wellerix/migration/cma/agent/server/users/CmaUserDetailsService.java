/*
 * Adapts CmaUserService to Spring Security's UserDetailsService contract: user lookups by name are
 * delegated, and the service's not-found exception is translated into the
 * UsernameNotFoundException Spring Security expects.
 */
package com.wellerix.migration.cma.agent.server.users;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

@RequiredArgsConstructor
public class CmaUserDetailsService implements UserDetailsService {

    private final CmaUserService cmaUserService;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        try {
            // The CmaUser is returned as is, so CmaUser must implement UserDetails.
            return cmaUserService.getCmaUserByUserName(username);
        } catch (CmaUserNotFoundException e) {
            // Only the message is carried over; the original exception is not attached as a cause.
            throw new UsernameNotFoundException(e.getMessage());
        }
    }
}
