package org.nordato.json2rdf;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;

import org.apache.abdera.i18n.templates.Template;
import org.nordato.json2rdf.template.TemplateUtil;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Syntax;
import org.openrdf.rdf2go.RepositoryModelFactory;

/**
 * The library's example: transforms a JSON file, with an optional templates .properties file, into
 * an in-memory model and prints it as N-Triples.
 * 
 * Usage: Example JSON-FILE [TEMPLATES-FILE]
 */
public class Example {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: Example JSON-FILE [TEMPLATES-FILE]");
			System.exit(2);
		}
		Map<String, Template> templates = null;
		// Without a second argument the transformer gets null templates.
		if (args.length > 1) {
			templates = TemplateUtil.loadTemplateFile(new File(args[1]));
		}
		JsonElement element;
		// The reader is closed once parsing ends, before any RDF work.
		try (Reader reader = new FileReader(args[0])) {
			element = JsonParser.parseReader(reader);
		}

		// Registering the factory first is what lets getModelFactory return a repository-backed
		// factory; the model must be opened before the transform adds statements.
		RDF2Go.register(new RepositoryModelFactory());
		Model model = RDF2Go.getModelFactory().createModel();
		model.open();
		new Transformer(templates).transform(element, model, model.createURI("http://example.org/doc"));
		model.writeTo(System.out, Syntax.Ntriples);
		model.close();
	}
}
