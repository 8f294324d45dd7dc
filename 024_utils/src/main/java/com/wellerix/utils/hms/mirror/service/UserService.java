package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.user.ChangePasswordRequest;
import com.wellerix.utils.hms.mirror.domain.user.CreateUserRequest;
import com.wellerix.utils.hms.mirror.domain.user.CreateUserResponse;
import com.wellerix.utils.hms.mirror.domain.user.PasswordResetResponse;
import com.wellerix.utils.hms.mirror.domain.user.SetAdminRoleRequest;
import com.wellerix.utils.hms.mirror.domain.user.SetDataBrowserRoleRequest;
import com.wellerix.utils.hms.mirror.domain.user.UpdateProfileRequest;
import com.wellerix.utils.hms.mirror.domain.user.UserDetailDto;
import com.wellerix.utils.hms.mirror.domain.user.UserDto;

import java.util.List;

/**
 * Service for managing user accounts.
 */
public interface UserService {

    /**
     * Get all users with full details.
     */
    List<UserDetailDto> getAllUsers();

    /**
     * Get user detail by username.
     */
    UserDetailDto getUserDetail(String username);

    /**
     * Get user profile by username.
     */
    UserDto getProfile(String username);

    /**
     * Update user profile.
     *
     * @return Updated user profile
     */
    UserDto updateProfile(String username, UpdateProfileRequest request);

    /**
     * Change user password.
     */
    void changePassword(String username, ChangePasswordRequest request);

    /**
     * Admin resets a user's password.
     */
    PasswordResetResponse adminResetPassword(String username, String adminUsername);

    /**
     * Enable or disable a user account.
     */
    void setUserActive(String username, boolean active, String adminUsername);

    /**
     * Assign or remove the admin role.
     */
    void setAdminRole(String username, SetAdminRoleRequest request, String adminUsername);

    /**
     * Assign or remove the data_browser role.
     */
    void setDataBrowserRole(String username, SetDataBrowserRoleRequest request, String adminUsername);

    /**
     * Create a new user account.
     */
    CreateUserResponse createUser(CreateUserRequest request);

    /**
     * Unlock a locked user account.
     */
    void unlockUser(String username, String adminUsername);
}
