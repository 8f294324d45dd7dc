package com.wellerix.migration.am2cm.server.ansible.vars;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * This class provides some common routines for dealing with the built-in variables.
 */
public class VarUtils {
	
	/**
	 * Matches a token such as "<ABC_1>" and captures only the uppercase letters, digits and
	 * underscores between the brackets.
	 */
	private static final Pattern builtInVarPattern = Pattern.compile("<([_0-9A-Z]+)\\>");

	public static String createDefaultBuiltInVarName (BuiltInVar builtInVar) {
		return builtInVar.name().toLowerCase();
	}

	public static boolean isBuiltInVarDefinition (Object value) {
		return getBuiltInVar(value) != null;
	}
	
	public static BuiltInVar getBuiltInVar (Object value) {
		if (value == null) {
			return null;
		}
		String val = value.toString();
		if (org.apache.commons.lang3.StringUtils.isEmpty(StringUtils.trim(val))) {
			return null;
		}

		Matcher matcher = builtInVarPattern.matcher(val);
		if (!matcher.find()) {
			return null;
		}
		
		// find() takes the first token anywhere in the string; a captured name that is
		// not a BuiltInVar constant is treated as no built-in variable.
		try {
			return BuiltInVar.valueOf(matcher.group(1));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	public static boolean isCustomMapping (Object value) {
		return value != null && value.toString().contains("::");
	}

	public static boolean isVarMapping (Object value) {
		return isCustomMapping(value) || isBuiltInVarDefinition(value);
	}
}
