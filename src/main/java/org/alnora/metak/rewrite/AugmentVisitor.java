package org.alnora.metak.rewrite;

import java.util.LinkedHashSet;
import java.util.Set;

import org.openrdf.query.QueryLanguage;
import org.openrdf.query.algebra.Projection;
import org.openrdf.query.algebra.ProjectionElem;
import org.openrdf.query.algebra.StatementPattern;
import org.openrdf.query.algebra.Var;
import org.openrdf.query.parser.ParsedQuery;
import org.openrdf.query.parser.QueryParserUtil;
import org.openrdf.queryrender.sparql.SPARQLQueryRenderer;

/**
 * Rewrites a query so that each answer names the graphs it came from: every statement pattern
 * outside a GRAPH goes into GRAPH ?provN, and the provenance variables are selected.
 */
public class AugmentVisitor extends ProvenanceVisitor {

	private Set<String> usedVars = new LinkedHashSet<String>();

	/**
	 * @param query a SPARQL SELECT query
	 * @return the query that also selects its provenance variables
	 */
	public String augmentQuery(String query) {
		try {
			ParsedQuery parsedQuery = QueryParserUtil.parseQuery(QueryLanguage.SPARQL, query, null);
			parsedQuery.getTupleExpr().visit(this);
			return new SPARQLQueryRenderer().render(parsedQuery);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @return the names of the provenance variables of the query augmented last
	 */
	public String[] getUsedVars() {
		return usedVars.toArray(new String[usedVars.size()]);
	}

	public void meet(StatementPattern pattern) {
		if (pattern.getContextVar() == null) {
			pattern.setScope(StatementPattern.Scope.NAMED_CONTEXTS);
			pattern.setContextVar(new Var(provenanceVariable(pattern)));
		}
		usedVars.add(pattern.getContextVar().getName());
		super.meet(pattern);
	}

	public void meet(Projection projection) {
		super.meet(projection);
		for (String variable : usedVars) {
			if (!projection.getProjectionElemList().getTargetNames().contains(variable)) {
				projection.getProjectionElemList().addElement(new ProjectionElem(variable));
			}
		}
	}
}
