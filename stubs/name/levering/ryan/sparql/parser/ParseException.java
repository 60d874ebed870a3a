/*
 * Stand-in for the parse error of the SPARQL parser library that SesameSparqlEvaluator imports,
 * which no Maven registry serves.
 */
package name.levering.ryan.sparql.parser;

public class ParseException extends Exception {

	public ParseException(Throwable cause) {
		super(cause);
	}
}
