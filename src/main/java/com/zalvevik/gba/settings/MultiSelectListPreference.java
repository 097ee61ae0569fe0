/*
 * Reads a multi-choice setting stored as one string of comma-separated entry values; "all" stands
 * for every entry.
 */
package com.zalvevik.gba.settings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MultiSelectListPreference {
	public static Set<String> parse(String stored, String[] entryValues) {
		if ("all".equals(stored)) {
			return new HashSet<String>(Arrays.asList(entryValues));
		}
		Set<String> chosen = new HashSet<String>();
		if (stored != null) {
			for (String value : stored.split(",")) {
				chosen.add(value.trim());
			}
		}
		return chosen;
	}
}
