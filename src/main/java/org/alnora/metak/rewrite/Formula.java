package org.alnora.metak.rewrite;

import java.util.Map;

import org.alnora.metak.eval.IOMSProvEvaluator;
import org.alnora.metak.eval.OMSProvEvaluator;
import org.alnora.metak.prov.ComplexProvenance;

/**
 * The provenance formula of a query: a provenance variable, or the AND / OR of two formulas.
 */
public class Formula {

	public static final String AND = "AND";
	public static final String OR = "OR";

	private static final IOMSProvEvaluator EVALUATOR = new OMSProvEvaluator();

	private String variable;
	private String operator;
	private Formula left;
	private Formula right;

	public Formula(String variable) {
		this.variable = variable;
	}

	public Formula(String operator, Formula left, Formula right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	/**
	 * @param provenances the provenance of each provenance variable bound in one answer
	 * @return the provenance of that answer, or null where it left every variable unbound
	 */
	public ComplexProvenance getProvenance(Map<String, ComplexProvenance> provenances) {
		if (variable != null) {
			return provenances.get(variable);
		}
		ComplexProvenance p1 = left.getProvenance(provenances);
		ComplexProvenance p2 = right.getProvenance(provenances);
		return AND.equals(operator) ? EVALUATOR.conj(p1, p2) : EVALUATOR.disj(p1, p2);
	}

	public String toString() {
		return variable != null ? variable : "(" + left + " " + operator + " " + right + ")";
	}
}
