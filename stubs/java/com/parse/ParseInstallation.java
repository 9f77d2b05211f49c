// Stand-in for the Parse installation: one per process, with a generated device token.
package com.parse;

import java.util.UUID;

public class ParseInstallation {
	private static final ParseInstallation CURRENT = new ParseInstallation();
	private final String deviceToken = UUID.randomUUID().toString();

	public static ParseInstallation getCurrentInstallation() {
		return CURRENT;
	}

	public String getString(String key) {
		return "deviceToken".equals(key) ? deviceToken : null;
	}
}
