/*
 * Keeps one bundle per name in a static table. On every getResourceBundle call it asks the
 * resource for its last-modified time and builds a fresh bundle when the time differs. Values set
 * with replaceProperty therefore last only until the file changes. Lookups go straight to the
 * loaded Properties, with no parent bundle.
 */
package valdator.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A property resource bundle that is read again when its file changes and whose values can be
 * replaced while the program runs. Bundles are found as .properties resources on the class path,
 * as ResourceBundle.getBundle finds them.
 */
public class ReloadablePropertyResourceBundle extends ResourceBundle {

	private static Hashtable<String, ReloadablePropertyResourceBundle> bundles = new Hashtable<String, ReloadablePropertyResourceBundle>();

	private final Properties properties = new Properties();

	private final URL url;

	private final long lastModified;

	/**
	 * Private, so only getResourceBundle creates bundles; the time and the values come from the
	 * same connection.
	 */
	private ReloadablePropertyResourceBundle(URL url) throws IOException {
		this.url = url;
		URLConnection connection = url.openConnection();
		this.lastModified = connection.getLastModified();
		InputStream is = connection.getInputStream();
		try {
			// Properties.load(InputStream) reads the bytes as ISO-8859-1 with escapes.
			properties.load(is);
		} finally {
			is.close();
		}
	}

	/**
	 * The time the resource last changed; the connection that tells it is closed again.
	 */
	private static long lastModified(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		try {
			return connection.getLastModified();
		} finally {
			connection.getInputStream().close();
		}
	}

	/**
	 * @throws MissingResourceException if there is no such bundle
	 */
	public static synchronized ResourceBundle getResourceBundle(String name) {
		ReloadablePropertyResourceBundle bundle = bundles.get(name);
		try {
			// When the resource reports no time, URLConnection gives 0 both times and the bundle
			// is never reloaded.
			if (bundle == null || lastModified(bundle.url) != bundle.lastModified) {
				// Dots become folders: the name conf.messages is looked up as
				// conf/messages.properties through this class's loader.
				URL url = ReloadablePropertyResourceBundle.class.getClassLoader().getResource(name.replace('.', '/') + ".properties");
				if (url == null) {
					throw new IOException("no such resource");
				}
				bundle = new ReloadablePropertyResourceBundle(url);
				bundles.put(name, bundle);
			}
		} catch (IOException e) {
			throw new MissingResourceException("Can't find bundle " + name + ": " + e.getMessage(), ReloadablePropertyResourceBundle.class.getName(), "");
		}
		return bundle;
	}

	public void replaceProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	@Override
	protected Object handleGetObject(String key) {
		// A missing key gives null, which ResourceBundle.getObject turns into
		// MissingResourceException since no parent is set.
		return properties.getProperty(key);
	}

	@Override
	public Enumeration<String> getKeys() {
		return Collections.enumeration(properties.stringPropertyNames());
	}
}
