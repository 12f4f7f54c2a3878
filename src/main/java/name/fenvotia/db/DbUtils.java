package name.fenvotia.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens database connections from the static settings as they are at call time.
 * When the system property db.host is set (for example -Ddb.host=127.0.0.1), it replaces
 * the host named in url, so URLs naming a remote address connect to this machine.
 */
public class DbUtils {

	public static String url = "jdbc:mysql://localhost:3306/dbpedia2015-10?autoReconnect=true";
	public static String username = "root";
	public static String password = "";

	public static DbUtils newInstance() {
		return new DbUtils();
	}

	public Connection getConnectin() throws SQLException {
		String connectUrl = url;
		String host = System.getProperty("db.host");
		if (host != null) {
			connectUrl = connectUrl.replaceFirst("^(jdbc:mysql://)[^:/?]+", "$1" + host);
		}
		return DriverManager.getConnection(connectUrl, username, password);
	}
}
