/*
 * Extracts the first CN value from an LDAP bind DN, or returns null when the DN is blank or has
 * none.
 */
package com.wellerix.migration.cma.master.commons.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LdapUtils {

    /**
     * Only CN or cn count, and the value ends at a comma: cn=svc1,ou=x gives svc1.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("(CN|cn)=([^,]+)");
    public String getUsernameFromUserBindDn(String userBindDn) {
        if (StringUtils.isBlank(userBindDn)) {
            return null;
        }
        Matcher matcher = USERNAME_PATTERN.matcher(userBindDn);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return null;
    }
}
