package com.wellerix.migration.cma.server.security.users;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface UserRepository extends JpaRepository<User, Long> {

    Optional<User> findByUserName(String userName);

    /**
     * Stores the already encoded password of the user; returns the number of rows changed.
     */
    @Modifying
    @Query("UPDATE User u SET u.password = :password WHERE u.userName = :userName")
    int updatePassword(@Param("userName") String userName, @Param("password") String encodedPassword);
}
