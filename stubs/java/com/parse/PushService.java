// Stand-in for the Parse push service: remembers subscribed channels, receives nothing.
package com.parse;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushService {
	private static final Set<String> channels = new LinkedHashSet<String>();

	public static void subscribe(Context context, String channel, Class<?> cls) {
		channels.add(channel);
	}

	public static Set<String> getSubscriptions(Context context) {
		return channels;
	}
}
