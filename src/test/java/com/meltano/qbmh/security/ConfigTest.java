/*
 * Checks that Config.getString returns settings from the one-argument default lookup and from the
 * named bundle "config". A missing key or a missing bundle must give an empty string and print a
 * message naming it to standard output, which the test captures.
 */
package com.meltano.qbmh.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ConfigTest {

	@Test
	void getStringReadsSettingAndGivesEmptyForMissingKey() {
		assertEquals("jdbc/qbmh", Config.getString("datasourceName"));
		assertEquals("localhost:1521:qbmh", Config.getString("config", "ip_sid"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, so everything printed reaches the buffer before it is read.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			assertEquals("", Config.getString("noSuchKey"));
			assertEquals("", Config.getString("config", "otherKey"));
			assertEquals("", Config.getString("noSuchBundle", "key"));
		} finally {
			// Restoring in finally keeps later tests printing to the console even when an
			// assertion above fails.
			System.setOut(out);
		}
		String msg = printed.toString(StandardCharsets.UTF_8);
		// The captured text is passed as the failure message, so a failing run shows what was
		// actually printed.
		assertTrue(msg.contains("noSuchKey") && msg.contains("otherKey") && msg.contains("noSuchBundle"), msg);
	}
}
