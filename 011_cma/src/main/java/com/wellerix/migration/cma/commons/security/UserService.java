/*
 * User lookups and password changes. Each has one overload taking an explicit Principal or UserId
 * and one without it.
 */
package com.wellerix.migration.cma.commons.security;

import java.security.Principal;

public interface UserService {

     UserId getUserId();

     LoggedInUser getLoggedInUser();

     LoggedInUser getLoggedInUser(Principal principal);

     void changeUserPassword(String oldPassword, String newPassword);

     void changeUserPassword(UserId userId, String oldPassword, String newPassword);
}
