/*
 * Maps each /admin/users verb onto UserService and turns the returned users into UserView with
 * UsersMapper. The current-user call returns the service's LoggedInUser unchanged. Create and
 * update bodies carry @Valid, so their constraint violations are reported before the service runs.
 */
package com.wellerix.migration.cma.authorization.server.web.users;

import com.wellerix.migration.cma.authorization.server.web.users.model.LoggedInUser;

import jakarta.validation.Valid;

import java.security.Principal;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * User CRUD under /admin/users, plus the signed-in user's info; the service's guards (last admin,
 * current user) answer 400, an unknown user 404.
 */
@RestController("Auth User")
@RequestMapping("/admin/users")
public class UserController {

    private final UserService userService;

    public UserController(UserService userService) {
        this.userService = userService;
    }

    @GetMapping
    public List<UserView> getUsers() {
        return UsersMapper.toUsersView(userService.getUsers());
    }

    /**
     * The literal "current" segment takes precedence over GET "/{name}".
     */
    @GetMapping("/current")
    public LoggedInUser getLoggedInUser(Principal principal) {
        // Spring MVC injects the authenticated caller as the Principal; the service turns it into
        // the login name, display name and roles with their policies.
        return userService.getLoggedInUser(principal);
    }

    /**
     * Any other single segment is taken as a user name; an unknown name fails in the service with
     * 404.
     */
    @GetMapping("/{name}")
    public UserView getUser(@PathVariable(name = "name") String name) {
        return UsersMapper.toUserView(userService.getUser(name));
    }

    @PostMapping
    @ResponseStatus(HttpStatus.CREATED)
    public UserView createUser(@Valid @RequestBody CreateUserRequest request) {
        // Answers 201; a name that is already taken comes back as an error whose message names the
        // user, as AdminApiTest checks.
        return UsersMapper.toUserView(userService.createUser(request));
    }

    /**
     * The roles in the body replace the user's whole role set; the password is always re-set.
     */
    @PutMapping("/{name}")
    public UserView updateUser(@PathVariable(name = "name") String name, @Valid @RequestBody UpdateUserRequest request) {
        return UsersMapper.toUserView(userService.updateUser(name, request));
    }

    @DeleteMapping("/{name}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteUser(@PathVariable(name = "name") String name) {
        // Answers 204 with no body; the service refuses to delete the caller itself or the last
        // user holding ROLE_CMA_ADMIN.
        userService.deleteUser(name);
    }
}
