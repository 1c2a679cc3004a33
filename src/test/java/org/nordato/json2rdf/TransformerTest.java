/*
 * Checks how Transformer maps parsed JSON into an RDF2Go model rooted at a fixed document URI.
 * Each test calls transform, which replaces the shared model and doc fields, then reads statements
 * back through the objects, single and object helpers. Member keys are looked up as predicates in
 * the NS namespace. Arrays are checked either as rdf:List chains walked by listElements or, with
 * the list flag off, as repeated statements. Because transform reassigns the fields, every helper
 * call refers only to the most recent transformation.
 */
package org.nordato.json2rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.abdera.i18n.templates.Template;
import org.junit.Test;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.BlankNode;
import org.ontoware.rdf2go.model.node.DatatypeLiteral;
import org.ontoware.rdf2go.model.node.Literal;
import org.ontoware.rdf2go.model.node.Node;
import org.ontoware.rdf2go.model.node.PlainLiteral;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.XSD;
import org.openrdf.rdf2go.RepositoryModelFactory;

public class TransformerTest {

	/**
	 * Namespace expected for member predicates, so the key name is looked up as NS + name.
	 */
	private static final String NS = "http://www.nordato.org/ns/temp-json#";

	private Model model;
	private URI doc;

	/**
	 * Builds a fresh open model and document URI on each call and stores both in the fields, so
	 * later lookups see only this run's statements; templates may be null, and the flag chooses
	 * RDF lists over repeated statements.
	 */
	private Model transform(String json, Map<String, Template> templates, boolean arraysAsRDFList) {
		RDF2Go.register(new RepositoryModelFactory());
		model = RDF2Go.getModelFactory().createModel();
		model.open();
		doc = model.createURI("http://example.org/doc");
		return new Transformer(templates, arraysAsRDFList).transform(JsonParser.parseString(json), model, doc);
	}

	private List<Node> objects(Resource subject, URI predicate) {
		List<Node> objects = new ArrayList<Node>();
		// Variable.ANY matches every object of the subject and predicate.
		ClosableIterator<Statement> it = model.findStatements(subject, predicate, Variable.ANY);
		while (it.hasNext()) {
			objects.add(it.next().getObject());
		}
		it.close();
		return objects;
	}

	/** The one object of the subject's member key. */
	private Node object(Resource subject, String key) {
		return single(subject, model.createURI(NS + key));
	}

	private Node single(Resource subject, URI predicate) {
		List<Node> objects = objects(subject, predicate);
		// Fails, naming subject and predicate, on zero or several objects, so every caller of
		// single or object also asserts uniqueness.
		assertEquals(subject + " " + predicate, 1, objects.size());
		return objects.get(0);
	}

	/** The value of the literal that the subject's member key points to. */
	private String value(Resource subject, String key) {
		return ((Literal) object(subject, key)).getValue();
	}

	/** Walks the list that the document's member key points to and returns its elements. */
	private List<Resource> listElements(String key) {
		Resource cell = object(doc, key).asResource();
		// Only the head cell's rdf:List type is asserted; later cells are reached through rdf:rest
		// alone.
		assertEquals(RDF.List, single(cell, RDF.type));
		List<Resource> elements = new ArrayList<Resource>();
		while (true) {
			elements.add(single(cell, RDF.first).asResource());
			Node rest = single(cell, RDF.rest);
			// The walk stops at rdf:nil, and each cell must have exactly one first and one rest or
			// single fails.
			if (RDF.nil.equals(rest)) {
				return elements;
			}
			cell = rest.asResource();
		}
	}

	@Test
	public void objectMembersBecomePredicatesAndNestedObjectsBlankNodes() {
		transform("{\"name\":\"Ada\",\"address\":{\"city\":\"London\"}}", null, true);
		assertEquals("Ada", value(doc, "name"));
		BlankNode address = (BlankNode) object(doc, "address");
		assertEquals("London", value(address, "city"));
		// Three statements: doc name, doc address and the blank node's city, so objects add no
		// type or other triples.
		assertEquals(3, model.size());
	}

	@Test
	public void arraysBecomeRdfLists() {
		transform("{\"items\":[{\"v\":\"a\"},{\"v\":\"b\"}]}", null, true);
		List<Resource> elements = listElements("items");
		assertEquals(2, elements.size());
		assertEquals("a", value(elements.get(0), "v"));
		assertEquals("b", value(elements.get(1), "v"));
	}

	@Test
	public void arraysBecomeRepeatedStatements() {
		transform("{\"items\":[{\"v\":\"a\"},{\"v\":\"b\"}]}", null, false);
		List<String> values = new ArrayList<String>();
		for (Node element : objects(doc, model.createURI(NS + "items"))) {
			values.add(value(element.asResource(), "v"));
		}
		assertEquals(2, values.size());
		assertTrue(values.contains("a") && values.contains("b"));
		assertFalse(model.contains(Variable.ANY, RDF.type, RDF.List));
		// Four statements: two items links from doc and one v per element, with no list cells.
		assertEquals(4, model.size());
	}

	@Test
	public void primitivesBecomeNarrowestTypedLiterals() {
		// 36 fits a short, 100000 needs an int, and 3000000000 exceeds the int range so it needs a
		// long; the string stays a plain literal.
		transform("{\"b\":true,\"s\":36,\"i\":100000,\"l\":3000000000,\"d\":2.5,\"t\":\"text\"}", null, true);
		assertLiteral("b", "true", XSD._boolean);
		assertLiteral("s", "36", XSD._short);
		assertLiteral("i", "100000", XSD._int);
		assertLiteral("l", "3000000000", XSD._long);
		assertLiteral("d", "2.5", XSD._double);
		assertTrue(object(doc, "t") instanceof PlainLiteral);
		assertEquals("text", value(doc, "t"));
	}

	private void assertLiteral(String key, String value, URI datatype) {
		DatatypeLiteral literal = (DatatypeLiteral) object(doc, key);
		assertEquals(value, literal.getValue());
		assertEquals(datatype, literal.getDatatype());
	}

	@Test
	public void templatesGiveUrisOrBlankNodes() {
		Map<String, Template> templates = new HashMap<String, Template>();
		templates.put("id", new Template("http://example.org/person/{id}"));
		// A template starting with _: yields a blank node rather than a URI, while name has no
		// template and stays a literal.
		templates.put("ref", new Template("_:{ref}"));
		transform("{\"id\":\"ada\",\"ref\":\"r1\",\"name\":\"Ada\"}", templates, true);
		assertEquals(model.createURI("http://example.org/person/ada"), object(doc, "id"));
		assertTrue(object(doc, "ref") instanceof BlankNode);
		assertEquals("Ada", value(doc, "name"));
	}

	@Test
	public void nullMembersAreSkipped() {
		// Standard output is captured because the transformer reports the null member there;
		// restoring it in finally keeps later tests printing normally.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			transform("{\"a\":null,\"b\":\"x\"}", null, true);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Not supported"));
		assertEquals("x", value(doc, "b"));
		// Only b produces a statement; the null member adds nothing.
		assertEquals(1, model.size());
	}

	@Test
	public void primitiveArrayElementsTakeTheArrayMembersKey() {
		String json = "{\"n\":\"x\",\"tags\":[\"red\",\"blue\"]}";
		// Each primitive element is wrapped in a resource whose predicate reuses the array's key,
		// so the first list element carries tags red.
		transform(json, null, true);
		List<Resource> elements = listElements("tags");
		assertEquals("red", value(elements.get(0), "tags"));
		assertEquals("blue", value(elements.get(1), "tags"));

		Map<String, Template> templates = new HashMap<String, Template>();
		templates.put("tags", new Template("http://example.org/tag/{tags}"));
		// With a tags template and no lists, each element resource points to the expanded URI;
		// contains is used so the order of found statements does not matter.
		transform(json, templates, false);
		List<Node> tags = new ArrayList<Node>();
		for (Node element : objects(doc, model.createURI(NS + "tags"))) {
			tags.add(object(element.asResource(), "tags"));
		}
		assertEquals(2, tags.size());
		assertTrue(tags.contains(model.createURI("http://example.org/tag/red")));
		assertTrue(tags.contains(model.createURI("http://example.org/tag/blue")));

		// A primitive after an object element still takes the member key tags, here at index 1.
		transform("{\"tags\":[{\"x\":\"in\"},\"after\"]}", null, true);
		assertEquals("after", value(listElements("tags").get(1), "tags"));

		// A top-level array has no member key, so doc itself is the list head and the primitive
		// element falls back to rdf:value.
		transform("[\"p\"]", null, true);
		Resource element = single(doc, RDF.first).asResource();
		assertEquals("p", ((Literal) single(element, RDF.value)).getValue());
	}
}
