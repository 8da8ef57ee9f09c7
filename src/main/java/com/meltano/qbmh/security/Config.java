/*
 * Reads string settings from properties resource bundles and keeps each loaded bundle in a shared
 * static map, so a base name is loaded only once. Both getString overloads go through the
 * synchronized loader. When a key or bundle is missing, they print the key and the expected
 * properties path and return an empty string instead of throwing.
 */
package com.meltano.qbmh.security;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Config {
	private static HashMap<String, ResourceBundle> bundles = new HashMap<>();
	private static final String BASE_NAME = "config";

	public static String getString(String key) {
		try {
			return getResourceBundle(BASE_NAME).getString(key);
		} catch (MissingResourceException e) {
			String msg = MessageFormat.format("找不到配置''{0}请检查{1}.properties",
					key, BASE_NAME.replaceAll("\\.", "/"));
			System.out.println(msg);
		}
		return "";
	}

	public static String getString(String baseName, String key) {
		try {
			return getResourceBundle(baseName).getString(key);
		} catch (MissingResourceException e) {
			System.out.println("找不到配置\"" + key + "\", 请检查"
					+ baseName.replaceAll("\\.", "/") + ".properties");
		}
		return "";
	}

	/**
	 * Synchronized because the static HashMap is shared by all callers. When getBundle finds no
	 * bundle it throws MissingResourceException, which nothing caches and which the calling
	 * getString catches.
	 */
	private static synchronized ResourceBundle getResourceBundle(String baseName) {
		ResourceBundle bundle = bundles.get(baseName);
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(baseName);
			bundles.put(baseName, bundle);
		}
		return bundle;
	}

	public static void main(String[] args) {
		Config.getString("datasourceName");
		System.out.println(Config.getString("datasourceName"));
	}
}
