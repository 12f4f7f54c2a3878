/*
 * Checks that the db.host system property replaces the host part of DbUtils.url when a connection
 * is opened.
 */
package name.fenvotia.db;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class DbUtilsTest {

	@Test
	public void dbHostReplacesTheHostOfTheUrl() throws Exception {
		String url = DbUtils.url;
		String host = System.getProperty("db.host");
		// A .invalid host never resolves, so the query can succeed only if db.host overrides it.
		DbUtils.url = "jdbc:mysql://no-such-host.invalid:3306/linkedmdb?autoReconnect=true";
		System.setProperty("db.host", "127.0.0.1");
		try (Connection conn = DbUtils.newInstance().getConnectin();
				ResultSet rs = conn.createStatement().executeQuery("SELECT DATABASE()")) {
			rs.next();
			assertEquals("linkedmdb", rs.getString(1));
		} finally {
			DbUtils.url = url;
			if (host == null) {
				System.clearProperty("db.host");
			} else {
				System.setProperty("db.host", host);
			}
		}
	}
}
