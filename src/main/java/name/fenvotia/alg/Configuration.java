package name.fenvotia.alg;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Data set settings read from /configuration.properties on the classpath.
 */
public class Configuration {

	private static Configuration instance;

	private String dirPath;
	private int thingId;
	private RelationChecker relationChecker;

	/**
	 * Loads the data set named by the "dataset" key.
	 */
	public static Configuration loadConf() {
		return loadConf(readProperties().getProperty("dataset"));
	}

	/**
	 * Loads the settings of the given data set (for example "DBPedia2015-10" or "LinkedMDB").
	 */
	public static Configuration loadConf(String dataset) {
		Properties properties = readProperties();
		Configuration conf = new Configuration();
		conf.dirPath = properties.getProperty(dataset + ".dirPath");
		conf.thingId = Integer.parseInt(properties.getProperty(dataset + ".thingId"));
		try {
			conf.relationChecker = (RelationChecker) Class
					.forName(properties.getProperty(dataset + ".relationChecker")).getDeclaredConstructor()
					.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		instance = conf;
		return conf;
	}

	/**
	 * The settings loaded last, or the default data set's when none were loaded yet.
	 */
	public static Configuration getInstance() {
		if (instance == null) {
			loadConf();
		}
		return instance;
	}

	private static Properties readProperties() {
		Properties properties = new Properties();
		try (InputStream in = Configuration.class.getResourceAsStream("/configuration.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return properties;
	}

	public String getDirPath() {
		return dirPath;
	}

	public int getThingId() {
		return thingId;
	}

	public RelationChecker getRelationChecker() {
		return relationChecker;
	}
}
