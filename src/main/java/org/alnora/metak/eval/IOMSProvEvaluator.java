/*
 * Declares conjunction, disjunction and negation operations, each combining ComplexProvenance
 * arguments into a ComplexProvenance result.
 */
package org.alnora.metak.eval;

import org.alnora.metak.prov.ComplexProvenance;

public interface IOMSProvEvaluator {
	
	public ComplexProvenance conj(ComplexProvenance p1, ComplexProvenance p2);
	
	public ComplexProvenance disj(ComplexProvenance p1, ComplexProvenance p2);
	
	public ComplexProvenance neg(ComplexProvenance p1);

}
