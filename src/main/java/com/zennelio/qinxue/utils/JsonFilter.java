/*
 * Extracts the JSON object starting at {"ISOK" from surrounding text, returning the input
 * unchanged when none is found.
 */
package com.zennelio.qinxue.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonFilter {

	public static String get(String strJson) {
		String result = strJson;
		Pattern p = Pattern.compile(".*(\\{\"ISOK\".*\\}).*");
		Matcher m = p.matcher(strJson);
		if (m.matches()) {
			result = m.group(1);
		}
		return result;
	}
	
}
