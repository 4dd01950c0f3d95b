/*
 * Loads a Redis configuration body from an XML classpath resource when the class initializes and
 * shares it through a static field. load picks one matching resource, reads it and deserializes it
 * with Serializer; get returns the shared value and reload replaces it. An IOException is only
 * printed, leaving the field null at startup or unchanged on reload.
 */
package almevia.redis.config;

import drp.commons.util.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

import org.apache.commons.io.IOUtils;

public class RedisConfig {
	
	private static final String CONFIG_FILE = "redis.config.xml";
	
	private static RedisConfigBody config;
		
	static {
		try {
			config = load(CONFIG_FILE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static RedisConfigBody get() {
		return config;
	}
	
	public static RedisConfigBody load(String configFileName) throws IOException {
		RedisConfigBody ret = null;
		
		Enumeration<URL> xmls = RedisConfig.class.getClassLoader().getResources(configFileName);
		if(xmls != null) {
			URL configURL = null;
			InputStream is = null;
			
			while(xmls.hasMoreElements()) {
				URL url = xmls.nextElement();
				// The first URL is kept unless a later non-jar URL appears, so the last non-jar
				// match wins.
				if(configURL == null) {
					configURL = url;
				}
				else if(url != null && !"jar".equalsIgnoreCase(url.getProtocol())) {
					// non jar file is preferrable
					configURL = url;
				}
			}

			if(configURL != null) {
				URLConnection conn = configURL.openConnection();
				// Caching is disabled so that reload reads current contents rather than a cached
				// copy.
				conn.setUseCaches(false);
				is = conn.getInputStream();
			}
			
			if(is != null) {
				String xml;
				try {
					xml = IOUtils.toString(is);
				} finally {
					is.close();
				}
				RedisConfigBody cb = (RedisConfigBody)Serializer.xml2object(xml, "UTF-8");
				// A null result becomes a default body, so load returns null only when no resource
				// was opened.
				if(cb == null) {
					cb = new RedisConfigBody();
				}
				ret = cb;
			}
		}
		return ret;
	}

	public synchronized static void reload() {
		try {
			config = load(CONFIG_FILE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
