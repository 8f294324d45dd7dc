package com.wellerix.migration.cma.authorization.server.authorization;

/**
 * Class used to split the JSON view between "public" and "admin"
 */
public class AuthorizedView {
    /**
     * Never instantiated. Admin extends Public, so Admin views include Public members.
     */
    private AuthorizedView() {
    }

    /**
     * Public access view
     */
    static public class Public {
    }

    /**
     * Admin only view
     */
    static public class Admin extends Public {
    }
}
