package org.alnora.metak.rewrite;

import org.openrdf.query.algebra.Join;
import org.openrdf.query.algebra.LeftJoin;
import org.openrdf.query.algebra.StatementPattern;
import org.openrdf.query.algebra.TupleExpr;
import org.openrdf.query.algebra.Union;
import org.openrdf.query.algebra.Var;
import org.openrdf.query.algebra.helpers.QueryModelVisitorBase;

/**
 * Builds the provenance formula of a query: each statement pattern is a provenance variable, a
 * join and an OPTIONAL are their AND, a UNION their OR.
 */
public class ProvenanceVisitor extends QueryModelVisitorBase<RuntimeException> {

	/**
	 * The number of statement patterns met so far.
	 */
	private int patterns;

	/**
	 * The formula of the part of the query visited last.
	 */
	private Formula formula;

	public ProvenanceExpression getProvenance() {
		return new ProvenanceExpression(formula);
	}

	/**
	 * The provenance variable of a statement pattern: its GRAPH variable, or provN for the Nth
	 * pattern met (counted from 0) where it has none.
	 */
	protected String provenanceVariable(StatementPattern pattern) {
		Var graph = pattern.getContextVar();
		return graph != null ? graph.getName() : "prov" + patterns;
	}

	public void meet(StatementPattern pattern) {
		formula = new Formula(provenanceVariable(pattern));
		patterns++;
	}

	public void meet(Join join) {
		formula = combine(Formula.AND, join.getLeftArg(), join.getRightArg());
	}

	public void meet(LeftJoin optional) {
		formula = combine(Formula.AND, optional.getLeftArg(), optional.getRightArg());
	}

	public void meet(Union union) {
		formula = combine(Formula.OR, union.getLeftArg(), union.getRightArg());
	}

	private Formula combine(String operator, TupleExpr left, TupleExpr right) {
		left.visit(this);
		Formula leftFormula = formula;
		right.visit(this);
		return new Formula(operator, leftFormula, formula);
	}
}
