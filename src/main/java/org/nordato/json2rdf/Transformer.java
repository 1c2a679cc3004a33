package org.nordato.json2rdf;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.apache.abdera.i18n.templates.Template;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.vocabulary.RDF;

/**
 * 
 * JSON2RDF Transformer
 * -----------------------
 * 
 * converts a given JSON document to RDF.
 * To do that you have to provide an RDF2Go Model
 * and a TemplateMap
 * with URI templates for string or int values. To realize the parsing
 * process we use Java bindings from GSON.
 * 
 * Null values are not supported.
 */

public class Transformer {

	/**
	 * Holds the template map; its key set decides whether a primitive becomes a templated node or
	 * a literal.
	 */
	private TransformerUtil util;
	private boolean arraysAsRDFList;
	/**
	 * Set by transformObject for each member, so a primitive member value, and each primitive
	 * element of an array member, gets the member's key and predicate; restored when the object
	 * ends. Without a member, as at top level, a primitive hangs off rdf:value.
	 */
	private URI predicate4primitive;
	private String key4primitive;

	/**
	 * needed for StmtArrays only
	 */
	private Stack<URI> predicates4arrays = new Stack<URI>();

	/**
	 * Defaults to encoding arrays as RDF lists.
	 */
	public Transformer(Map<String, Template> templates) {
		this(templates, true);
	}

	public Transformer(Map<String, Template> templates, boolean arraysAsRDFList) {
		util = new TransformerUtil(templates);
		this.arraysAsRDFList = arraysAsRDFList;
	}

	/**
	 * Dispatches on the JSON kind and adds triples to the given model about the given subject; the
	 * same model is returned.
	 */
	public Model transform(JsonElement element, Model model, Resource subject) {
		if (element.isJsonArray()) {
			model = transformArray(element.getAsJsonArray(), model, subject);
		} else if (element.isJsonObject()) {
			model = transformObject(element.getAsJsonObject(), model, subject);
		} else if (element.isJsonPrimitive()) {
			model = transformPrimitive(element.getAsJsonPrimitive(), model, subject);
		} else if (element.isJsonNull()) {
			model = transformNull(element.getAsJsonNull(), model, subject);
		}
		return model;
	}


	private Model transformArray(JsonArray array, Model model, Resource subject) {

		if (this.arraysAsRDFList) {
			return transformArrayToList(array, model, subject);
		} else {
			return transformArrayToStatements(array, model, subject);
		}
	}



	private Model transformArrayToList(JsonArray array, Model model, Resource subject) {

		Resource runningSubject = subject;
		// The subject itself is the first list cell; an empty array yields only this type triple
		// and no rdf:rest, so it is not closed with rdf:nil.
		model.addStatement(runningSubject, RDF.type, RDF.List);

		Iterator<JsonElement> it = array.iterator();

		JsonElement arrayElement = null;
		Resource bnList = null;
		Resource bnElement = null;

		while (it.hasNext()) {
			arrayElement = it.next();

			bnElement = model.createBlankNode();
			model.addStatement(runningSubject, RDF.first, bnElement);

			// The last element's cell ends with rdf:nil; every earlier cell links to a fresh blank
			// node that becomes the next cell.
			if (it.hasNext()) { 
				bnList = model.createBlankNode();
				model.addStatement(runningSubject, RDF.rest, bnList);
			} else {
				model.addStatement(runningSubject, RDF.rest, RDF.nil);
			}
			transform(arrayElement, model, bnElement);
			// Reassigned after the element's subtree is built, so the element's nested triples
			// hang off bnElement, not the list cell.
			runningSubject = bnList;

		}
		return model;	
	}

	private Model transformArrayToStatements(JsonArray array, Model model, Resource subject) {

		URI predicate = null;
		// Without a pushed predicate, for example a top-level array, the elements' blank nodes are
		// created but not linked to the subject.
		if (predicates4arrays.size() > 0) {
			predicate = predicates4arrays.pop();
		}

		for (JsonElement arrayElement : array) {

			Resource bnElement = model.createBlankNode();

			if (predicate != null) {
				model.addStatement(subject, predicate, bnElement);
			}

			transform(arrayElement, model, bnElement);
		}
		return model;
	}

	private Model transformObject(JsonObject obj, Model model, Resource subject)  {

		Iterator<Map.Entry<String, JsonElement>> setIt = obj.entrySet().iterator();

		URI predicateURI = null;  
		JsonElement value = null;
		Map.Entry<String, JsonElement> entry = null;
		// The enclosing member's pair, for the primitives after this object in the same array.
		URI outerPredicate = predicate4primitive;
		String outerKey = key4primitive;
		while (setIt.hasNext()) {
			entry = setIt.next();
			// Each JSON key becomes a predicate in a fixed namespace, so a key "name" gives the
			// predicate "...temp-json#name".
			predicateURI = model.createURI("http://www.nordato.org/ns/temp-json#" + entry.getKey());
			value = entry.getValue();
			// The key and predicate are stored in fields because transform passes only the
			// value on.
			predicate4primitive = predicateURI;
			this.key4primitive = entry.getKey();


			if (value.isJsonArray()) {

				if (arraysAsRDFList) {
					Resource bn =  model.createBlankNode();
					model.addStatement(subject, predicateURI, bn);	
					transform(value, model, bn);
				} else {
					this.predicates4arrays.push(predicateURI);
					// The array's elements are attached directly to this subject with the member's
					// predicate, one triple per element.
					transform(value, model, subject);
				}

			} else if (value.isJsonObject()) {
				Resource bn =  model.createBlankNode();
				model.addStatement(subject, predicateURI, bn);
				transform(value, model, bn);
			} else if (value.isJsonPrimitive()) {
				transform(value, model, subject);
			} else if (value.isJsonNull()) {
				System.out.println("Not supported!");
			}
		}
		predicate4primitive = outerPredicate;
		key4primitive = outerKey;

		return model;	
	}

	private Model transformPrimitive(JsonPrimitive primitive, Model model, Resource subject) {

		// A key with a template yields a URI or blank node built from the template; any other key
		// yields a typed or plain literal.
		URI predicate = predicate4primitive != null ? predicate4primitive : RDF.value;
		if (util.getTemplates().containsKey(key4primitive)) {
			model.addStatement(subject, predicate, util.getPrimitiveObjectGraph(model, primitive, key4primitive));
		} else { 
			model.addStatement(subject, predicate, util.getPrimitiveObject(model, primitive));
		}
		return model;
	}

	private Model transformNull(JsonNull jsonnull, Model model, Resource subject) {
		System.out.println("Here we go null -- " + jsonnull + " not supported!");
		return model;	
	}
}
