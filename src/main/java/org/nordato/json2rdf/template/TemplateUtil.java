/*
 * Builds the map from JSON key to URI template that TransformerUtil uses, read as Java properties
 * from either a classpath resource or a file. Both entry points pass their stream to one loader,
 * which wraps each property value in a Template and closes the stream.
 */
package org.nordato.json2rdf.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.abdera.i18n.templates.Template;

public class TemplateUtil {

	
	/**
	 * Loads the properties resource from the classpath; each property name is a JSON key and its
	 * value a URI template. Throws an IllegalArgumentException if there is no such resource.
	 */
	public static Map<String, Template> loadTemplateResource(String name) {
	
		ClassLoader loader = TemplateUtil.class.getClassLoader();			
		InputStream inputStream = loader.getResourceAsStream(name);
		if (inputStream == null) {
			throw new IllegalArgumentException("Template resource not found: " + name);
		}
		
		return loadTemplateFromInputStream(inputStream);
		
	}


	private static Map<String, Template> loadTemplateFromInputStream(
			InputStream inputStream) {
		
		Map<String, Template> map = new HashMap<String, Template>();
		
		Properties properties = new Properties();
		
		try {
			// If load throws, the loop never runs, so the error is printed and an empty map is
			// returned.
			properties.load(inputStream);
			for (Object key : properties.keySet()) {		
				String propertyName = key.toString();
				String propertyValue = properties.getProperty(propertyName);
				if (propertyValue != null) {
					map.put(propertyName, new Template(propertyValue));
				}			
			}		
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		finally {
			// Runs whether or not load succeeded, so the stream is closed on both paths.
			try {
				inputStream.close();
			} catch (IOException e) {e.printStackTrace();}
		}	
		return map;
	}



	/**
	 * FileInputStream throws FileNotFoundException when the file cannot be opened, and that
	 * propagates to the caller before any loading.
	 */
	public static Map<String, Template> loadTemplateFile(File file) throws FileNotFoundException {
		
		InputStream inputStream = new FileInputStream(file);
		
		return loadTemplateFromInputStream(inputStream);
		
		
	}
}
