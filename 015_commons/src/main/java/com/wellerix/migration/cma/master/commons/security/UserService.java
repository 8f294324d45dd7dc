package com.wellerix.migration.cma.master.commons.security;

import java.security.Principal;

/**
 * There are two password-change paths. The username overload takes no old password, while the user
 * id overload takes the old and new plain-text passwords.
 */
public interface UserService {
    /**
     * @return with logged in user id
     */
    UserId getUserId();

    /**
     * @return with currently logged in user information
     */
    LoggedInUser getLoggedInUser();

    /**
     * Return with information from the specified principal.
     */
    LoggedInUser getLoggedInUser(Principal principal);

    /**
     * Changes the password of a specified user to the given new password.
     *
     * @param username    The username of the user
     * @param newPassword The new password
     */
    void changeUserPassword(String username, String newPassword);

    /**
     * Changes the password of a specified user to the given new password.
     *
     * @param userId           The ID of the user
     * @param oldPasswordPlain The plain text old password
     * @param newPasswordPlain The plain text new password
     */
    void changeUserPassword(UserId userId, String oldPasswordPlain, String newPasswordPlain);
}
