/*
 * Resolves users for the agent server: it loads a stored CmaUser by name in a read-only
 * transaction, builds a LoggedInUser with a display name from a Principal, and reads the current
 * username from the security context.
 */
package com.wellerix.migration.cma.agent.server.users;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.security.LoggedInUser;
import com.wellerix.migration.cma.master.commons.security.UserId;

import java.security.Principal;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.CaseUtils;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CmaUserService {
	private final CmaUserRepository cmaUserRepository;

	@Transactional(readOnly = true)
	public CmaUser getCmaUserByUserName(String userName) {
		// Throws CmaUserNotFoundException instead of returning null when no user matches.
		return cmaUserRepository
				.findByUsername(userName)
				.orElseThrow(() -> new CmaUserNotFoundException("Could not find user with name " + userName));
	}

	/**
	 * For a username/password token the name is camel-cased with a capital first letter, e.g.
	 * "admin user" becomes "AdminUser"; for other principal types, or when that result is blank,
	 * the raw name is used.
	 */
	public LoggedInUser getLoggedInUser(final Principal principal) {
		String displayName = "";
		if (principal instanceof UsernamePasswordAuthenticationToken) {
			displayName = CaseUtils.toCamelCase(principal.getName(), true);
		}

		if (StringUtils.isBlank(displayName)) {
			displayName = principal.getName();
		}

		return LoggedInUser.builder()
				.username(principal.getName())
				.displayName(displayName)
				.build();
	}

	public UserId getUserId() {
		final var authentication = SecurityContextHolder.getContext().getAuthentication();
		// An unauthenticated context yields an ApiException, which ApiExceptionHandler maps to
		// status 500.
		if (authentication.isAuthenticated()) {
			return UserId.builder()
					.username(authentication.getName())
					.build();
		} else {
			throw new ApiException("Unknown user!!");
		}
	}
}
