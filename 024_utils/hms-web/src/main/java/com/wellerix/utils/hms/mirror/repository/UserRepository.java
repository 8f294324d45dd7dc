/*
 * Persistence contract for user accounts: save, lookups by id, username or email, existence
 * checks, listing, deletion by id or by object, and counts.
 */
package com.wellerix.utils.hms.mirror.repository;

import com.wellerix.utils.hms.mirror.domain.User;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

import java.util.List;
import java.util.Optional;

/**
 * Store of the program's users, with lookups by username and email.
 */
public interface UserRepository {

    User save(User user) throws RepositoryException;

    Optional<User> findById(String id) throws RepositoryException;

    Optional<User> findByUsername(String username) throws RepositoryException;

    Optional<User> findByEmail(String email) throws RepositoryException;

    boolean existsByUsername(String username) throws RepositoryException;

    boolean existsByEmail(String email) throws RepositoryException;

    List<User> findAllUsers() throws RepositoryException;

    boolean deleteById(String id) throws RepositoryException;

    boolean delete(User user) throws RepositoryException;

    long count() throws RepositoryException;

    /**
     * Counts only admin users, whereas count covers all users.
     */
    long countAdmins() throws RepositoryException;
}
