/*
 * Stand-in for the node type of the SPARQL parser library that SesameSparqlEvaluator imports,
 * which no Maven registry serves: only the member that the evaluator calls.
 */
package name.levering.ryan.sparql.parser.model;

import org.openrdf.query.algebra.QueryModelVisitor;

public interface Node {

	/**
	 * Hands the visitor to the algebra of the parsed query.
	 */
	public void jjtAccept(QueryModelVisitor<RuntimeException> visitor);
}
