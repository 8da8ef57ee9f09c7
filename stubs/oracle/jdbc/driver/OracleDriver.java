/*
 * 替身: Oracle thin 驱动及其数据库 (此处无 Oracle), 只在测试类路径上.
 * jdbc:oracle:thin:@host:port:sid 转交给 H2 Oracle 模式的内存库 (以 sid 命名, 与 JVM 同寿);
 * 新库先建模式 DTJF (即 Oracle 用户 dtjf), 再执行类路径上的 dtjf.sql.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class OracleDriver extends org.h2.Driver {

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public synchronized Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// Host and port are ignored, unlike the real driver, which connects there.
		String sid = url.substring(url.lastIndexOf(':') + 1);
		Connection conn = super.connect("jdbc:h2:mem:" + sid + ";MODE=Oracle;DB_CLOSE_DELAY=-1", info);
		try (ResultSet rs = conn.getMetaData().getSchemas(null, "DTJF"); Statement st = conn.createStatement()) {
			if (!rs.next()) {
				st.execute("create schema DTJF");
				st.execute("runscript from 'classpath:/dtjf.sql' charset 'UTF-8'");
			}
		}
		return conn;
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:oracle:thin:@");
	}
}
