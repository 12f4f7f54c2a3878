/*
 * Sets a named JDK logger to WARNING and logs one warning, which passes that threshold.
 */
package name.fenvotia.test;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerTest {
	public static void main(String[] args){
		Logger logger = Logger.getLogger("defaultLogger");
		logger.setLevel(Level.WARNING);
		logger.warning("starting");
	}
}
