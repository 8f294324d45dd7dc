/*
 * Holds a lazily generated salt for a built-in variable that names no service.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars.descriptors;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.plugins.am2cm.vars.Am2CmBuiltInVar;

import java.security.SecureRandom;
import java.util.HexFormat;

import java.util.function.Supplier;

/**
 * A random salt for the Knox UI password, made once per descriptor so every read gives the same value.
 */
public class KnoxPasswordSaltVarDescriptor extends BuiltInVarDescriptor {
    private static final int SALT_BYTES = 16;

    /**
     * Null until the first supplier call, and read and written only while holding this
     * descriptor's monitor.
     */
    private String salt;

    public KnoxPasswordSaltVarDescriptor() {
        super(Am2CmBuiltInVar.KNOX_UI_PASSWORD_SALT.name());

    }

    @Override
    public String getServiceName() {
        return null;
    }

    @Override
    public Supplier<?> getValue() {
        return () -> {
            // Locking on the descriptor means concurrent first calls make exactly one salt, and
            // every supplier returned by getValue shares it.
            synchronized (this) {
                if (salt == null) {
                    byte[] bytes = new byte[SALT_BYTES];
                    new SecureRandom().nextBytes(bytes);
                    // Sixteen random bytes become 32 lowercase hex characters.
                    salt = HexFormat.of().formatHex(bytes);
                }
                return salt;
            }
        };
    }
}
