/*
 * Returns the value of the first CN or cn attribute in a bind DN, so cn=svc,ou=x yields svc;
 * returns null otherwise.
 */
package com.wellerix.migration.cma.commons.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LdapUtils {

    private static final Pattern USERNAME_PATTERN = Pattern.compile("(CN|cn)=([^,]+)");

    public String getUsernameFromUserBindDn(String userBindDn) {
      Matcher matcher = USERNAME_PATTERN.matcher(userBindDn);
      if (matcher.find()) {
        return matcher.group(2);
      }
      return null;
    }
}
