/*
 * Stand-in for the query type of the SPARQL parser library that SesameSparqlEvaluator imports,
 * which no Maven registry serves: a query parsed by Sesame's SPARQL parser.
 */
package name.levering.ryan.sparql.model;

import name.levering.ryan.sparql.parser.model.Node;

import org.openrdf.query.algebra.QueryModelVisitor;
import org.openrdf.query.parser.ParsedQuery;

public class Query implements Node {

	private ParsedQuery parsedQuery;

	public Query(ParsedQuery parsedQuery) {
		this.parsedQuery = parsedQuery;
	}

	public void jjtAccept(QueryModelVisitor<RuntimeException> visitor) {
		parsedQuery.getTupleExpr().visit(visitor);
	}
}
