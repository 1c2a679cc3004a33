/*
 * Turns one JSON primitive into an RDF2Go node. If a URI template is registered for the JSON key,
 * the expanded template becomes a URI, or a fresh blank node when it begins with "_:". Otherwise
 * booleans, numbers and strings become typed or plain literals. The template map is fixed when the
 * object is built and read back through getTemplates.
 */
package org.nordato.json2rdf;

import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

import org.apache.abdera.i18n.templates.HashMapContext;
import org.apache.abdera.i18n.templates.Template;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Literal;
import org.ontoware.rdf2go.model.node.Node;
import org.ontoware.rdf2go.vocabulary.XSD;

public class TransformerUtil {
	
	
	private Map<String, Template> templates;
	
	
	
	/**
	 * A null map is swapped for an empty one, so getTemplates().containsKey works on a null
	 * argument too.
	 */
	public TransformerUtil(Map<String, Template> templates) {
		if (templates == null) {
			templates = new HashMap<String, Template>();
		}
		this.templates = templates;
	}
	
	
	/**
	 * Callers check first that templates has this key; the primitive's text is bound under that
	 * same key, so the template's variable must be named after the JSON key.
	 */
	public Node getPrimitiveObjectGraph(Model model, JsonPrimitive primitive, String key) {
		
		Template template = templates.get(key);
		HashMapContext context = new HashMapContext();
		context.put(key, primitive.getAsString());
		String object = template.expand(context); 
		if (object.startsWith("_:")) {
			// blank node identifiers from the template are not kept; a fresh blank node is used
			return model.createBlankNode();
			
		} else {
			return model.createURI(object);
		}
	}
	
	
	public Node getPrimitiveObject(Model model, JsonPrimitive primitive) {
		
		// Checks run in this order; a primitive that is none of these yields null.
		if (primitive.isBoolean()) {
			return model.createDatatypeLiteral(primitive.getAsString(), XSD._boolean);
		}

		if (primitive.isNumber()) {
			return getNumber(primitive, model);
		}

		if (primitive.isString()) {
			return model.createPlainLiteral(primitive.getAsString());
		}

		return null;
	}
		
	  // picks the narrowest XSD number type the value parses as
	  private Literal getNumber(JsonPrimitive number, Model model) {
	    // Parses from narrowest to widest: "120" becomes xsd:short, "40000" is too big for short
	    // and becomes xsd:int, and "1.5" fails every integer parse and becomes xsd:double. Float
	    // is tried only after double has failed, and text that no parse accepts becomes the plain
	    // literal "n/a".
	    String n = number.getAsNumber().toString();
	
	    try {
	    	short i = Short.parseShort(n);
	    	return model.createDatatypeLiteral(""+i, XSD._short);
	    } catch (NumberFormatException nfe) {
		}
	    try {
	    	int i = Integer.parseInt(n);
	    	return model.createDatatypeLiteral(""+i, XSD._int);
	    } catch (NumberFormatException nfe) {
	    }
	    try {
	    	long i = Long.parseLong(n);
	    	return model.createDatatypeLiteral(""+i, XSD._long);
	    } catch (NumberFormatException nfe) {
	    }
	    try {
	    	double d = Double.parseDouble(n);
	    	return model.createDatatypeLiteral(""+d, XSD._double);
		} catch (NumberFormatException nfe) {
		}
		try {
			float f = Float.parseFloat(n);
			return model.createDatatypeLiteral(""+f, XSD._float);
		} catch (NumberFormatException nfe) {
		}
	
	    return model.createPlainLiteral("n/a"); 
	  }
	  
	
	
	public Map<String, Template> getTemplates() {
		return templates;
	}
	
	
	
}
