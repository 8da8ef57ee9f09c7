/*
 * Runs SsoLoginDAO against the database that Config's ip_sid, userName and password settings point
 * at. It checks the serial number format, the duplicate-request check for each system name, and
 * the row that insertRequest stores. The helpers open their own JDBC connections to read the
 * request table and count sessions, independent of the DAO.
 */
package com.meltano.qbmh.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class SsoLoginDAOTest {
	private final SsoLoginDAO dao = SsoLoginDAO.getInstance();

	/**
	 * The fixed-width yyyyMMddHHmmss stamp has 14 digits, so comparing stamps as strings orders
	 * them by time.
	 */
	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
	}

	/**
	 * Both bounds are inclusive, so a value stamped in the same second as a bound still passes.
	 */
	private static void assertBetween(String before, String value, String after) {
		assertTrue(before.compareTo(value) <= 0 && value.compareTo(after) <= 0, value);
	}

	@Test
	void serialNoIsDateTimeThenNextSequenceValue() {
		String before = now();
		String first = dao.getSerailNo();
		String second = dao.getSerailNo();
		// A serial is the 14-digit stamp followed by at least one digit of sequence value.
		assertTrue(first.matches("\\d{15,}"), first);
		assertBetween(before, first.substring(0, 14), now());
		// Consecutive calls must step the suffix by exactly one, e.g. 41 then 42.
		assertEquals(Long.parseLong(first.substring(14)) + 1, Long.parseLong(second.substring(14)));
	}

	@Test
	void requestIsNewUntilRecordedForThatSystem() throws Exception {
		String serialNo = dao.getSerailNo();
		assertTrue(dao.isRequestValid(serialNo, "oa"));
		dao.insertRequest(serialNo, "zhangsan", "oa", mock(HttpServletRequest.class));
		// A request is valid only while no row exists for that serial and system. Recording it
		// under "oa" invalidates it for "oa" only, and "crm" stays valid.
		assertFalse(dao.isRequestValid(serialNo, "oa"));
		assertTrue(dao.isRequestValid(serialNo, "crm"));
		int sessions = sessions();
		// A null request must throw NullPointerException. An unchanged session count shows the
		// failed insert left no connection open.
		assertThrows(NullPointerException.class, () -> dao.insertRequest(serialNo, "zhangsan", "oa", null));
		assertEquals(sessions, sessions());
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:oracle:thin:@" + Config.getString("ip_sid"),
				Config.getString("userName"), Config.getString("password"));
	}

	private static int sessions() throws Exception {
		try (Connection conn = connect();
				ResultSet rs = conn.createStatement().executeQuery("select count(*) from information_schema.sessions")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void recordHoldsRequestAndIpInHeaderOrder() throws Exception {
		// The IP comes from the first of X-Forwarded-For, Proxy-Client-IP and WL-Proxy-Client-IP
		// whose value is present and not "unknown". Otherwise it falls back to the remote address,
		// as the last case with no headers shows.
		assertRecorded("10.0.0.1", Map.of("X-Forwarded-For", "10.0.0.1", "Proxy-Client-IP", "10.0.0.2"));
		assertRecorded("10.0.0.2", Map.of("X-Forwarded-For", "unknown", "Proxy-Client-IP", "10.0.0.2", "WL-Proxy-Client-IP", "10.0.0.3"));
		assertRecorded("10.0.0.3", Map.of("WL-Proxy-Client-IP", "10.0.0.3"));
		assertRecorded("10.0.0.4", Map.of());
	}

	private void assertRecorded(String ip, Map<String, String> headers) throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		// Headers left unstubbed return null from the mock.
		headers.forEach((name, value) -> when(request.getHeader(name)).thenReturn(value));
		when(request.getRemoteAddr()).thenReturn("10.0.0.4");
		String before = now();
		String serialNo = dao.getSerailNo();
		dao.insertRequest(serialNo, "zhangsan", "oa", request);
		try (Connection conn = connect();
				PreparedStatement ps = conn.prepareStatement(
						"select * from dtjf.TD_QBMH_SSO_LOGIN_REQUEST where serialNo=?")) {
			ps.setString(1, serialNo);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals("zhangsan oa " + ip, rs.getString("user_name") + " " + rs.getString("system_name") + " " + rs.getString("ip"));
			// The date and time columns must join into a stamp in now()'s format that falls
			// between the two readings.
			assertBetween(before, rs.getString("input_date") + rs.getString("input_time"), now());
		}
	}
}
