/*
 * Checks that TemplateUtil loads URI templates keyed by name, from a classpath resource and from a
 * path relative to the working directory, by expanding the id template; a missing file must raise
 * FileNotFoundException.
 */
package org.nordato.json2rdf.template;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.abdera.i18n.templates.HashMapContext;
import org.apache.abdera.i18n.templates.Template;
import org.junit.Test;

public class TemplateUtilTest {

	/**
	 * Binds id to ada; throws NullPointerException if no id template was loaded.
	 */
	private static String expandId(Map<String, Template> templates) {
		HashMapContext context = new HashMapContext();
		context.put("id", "ada");
		return templates.get("id").expand(context);
	}

	@Test
	public void loadsTemplatesFromResourceAndFile() throws Exception {
		assertEquals("http://example.org/person/ada", expandId(TemplateUtil.loadTemplateResource("templates.properties")));
		Map<String, Template> fromFile = TemplateUtil.loadTemplateFile(new File("src/test/resources/templates.properties"));
		// The file holds exactly one template.
		assertEquals(1, fromFile.size());
		assertEquals("http://example.org/person/ada", expandId(fromFile));
	}

	@Test(expected = FileNotFoundException.class)
	public void missingFileThrows() throws Exception {
		TemplateUtil.loadTemplateFile(new File("src/test/resources/no-such.properties"));
	}
}
