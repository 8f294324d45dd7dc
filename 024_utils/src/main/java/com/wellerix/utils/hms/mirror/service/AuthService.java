package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.domain.auth.AuthResponse;
import com.wellerix.utils.hms.mirror.domain.auth.AuthStatusResponse;
import com.wellerix.utils.hms.mirror.domain.auth.LoginRequest;
import com.wellerix.utils.hms.mirror.domain.auth.RegisterRequest;

/**
 * Service for authentication and authorization operations.
 * 
 * This service provides methods for user registration, login, token management,
 * and authentication status checking.
 */
public interface AuthService {
    
    /**
     * Register a new user
     * 
     * @param request Registration request
     * @return AuthResponse for the registered user
     */
    AuthResponse register(RegisterRequest request);
    
    /**
     * Authenticate a user
     * 
     * @param request Login request
     * @return AuthResponse for the authenticated user
     */
    AuthResponse login(LoginRequest request);
    
    /**
     * Refresh an existing token
     * 
     * @param refreshToken The refresh token
     * @return AuthResponse with new tokens
     */
    AuthResponse refreshToken(String refreshToken);
    
    /**
     * Get the current user from a token
     * 
     * @param token The token
     * @return User object for the token
     */
    User getCurrentUser(String token);
    
    /**
     * Get authentication status for the current user
     * 
     * @return AuthStatusResponse with current authentication information
     */
    AuthStatusResponse getAuthStatus();
}
