/*
 * Stand-in for the parser of the SPARQL parser library that SesameSparqlEvaluator imports,
 * which no Maven registry serves: it hands the parsing on to Sesame's SPARQL parser.
 */
package name.levering.ryan.sparql.parser;

import java.io.Reader;

import name.levering.ryan.sparql.model.Query;

import org.openrdf.query.QueryLanguage;
import org.openrdf.query.parser.QueryParserUtil;

public class SPARQLParser {

	public static Query parse(Reader reader) throws ParseException {
		try {
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[1024];
			for (int read = reader.read(buffer); read > 0; read = reader.read(buffer)) {
				text.append(buffer, 0, read);
			}
			return new Query(QueryParserUtil.parseQuery(QueryLanguage.SPARQL, text.toString(), null));
		} catch (Exception e) {
			throw new ParseException(e);
		}
	}
}
