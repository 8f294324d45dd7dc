/*
 * Known target releases, each holding a dotted version string. The lookup matches that string
 * exactly and returns null otherwise, and getIntVersion drops the dots, so 7.1.7 yields 717.
 */
package com.wellerix.migration;

public enum TargetRelease {
	CDP_714("7.1.4"), CDP_716("7.1.6"), CDP_717("7.1.7")
	;

	public final String version;

	private TargetRelease(String version) {
		this.version = version;
	}

	public int getIntVersion() {
		return Integer.parseInt(this.version.replace(".", ""));
	}

	public static TargetRelease getTargetRelease(String version) {
		for (TargetRelease targetRelease : TargetRelease.values()) {
			if(targetRelease.version.equals(version)) {
				return targetRelease;
			}
		}
		return null;
	}
}
