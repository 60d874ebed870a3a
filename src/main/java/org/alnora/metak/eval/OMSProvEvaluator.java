/*
 * Combines the provenance of two partial answers into the provenance of their combination, for
 * Formula to apply at each AND and OR node. A null side stands for an operand with no provenance:
 * conj and disj then return the other argument itself, and neg returns null. conj and neg work on
 * copies of the lists and sets, so their arguments stay unchanged, while disj hands back one of
 * its arguments as it is.
 */
package org.alnora.metak.eval;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.openrdf.model.URI;
import org.alnora.metak.prov.ComplexProvenance;

/**
 * Combines provenance the way the operators of a query combine its answers: a conjunction keeps
 * all of both, a disjunction the more confident of the two, a negation turns each confidence
 * degree c into 1 - c.
 */
public class OMSProvEvaluator implements IOMSProvEvaluator {

	public ComplexProvenance conj(ComplexProvenance p1, ComplexProvenance p2) {
		if (p1 == null) {
			return p2;
		}
		if (p2 == null) {
			return p1;
		}
		ComplexProvenance p = copy(p1);
		p.getComplexConfidenceDegree().addAll(p2.getComplexConfidenceDegree());
		p.getComplexCreationTime().addAll(p2.getComplexCreationTime());
		p.getComplexAgent().addAll(p2.getComplexAgent());
		p.getComplexSource().addAll(p2.getComplexSource());
		return p;
	}

	public ComplexProvenance disj(ComplexProvenance p1, ComplexProvenance p2) {
		if (p1 == null) {
			return p2;
		}
		if (p2 == null) {
			return p1;
		}
		// On a tie the first argument wins. A provenance with no confidence degrees scores
		// negative infinity, so it loses to any provenance that has a degree.
		return highestConfidence(p1) >= highestConfidence(p2) ? p1 : p2;
	}

	public ComplexProvenance neg(ComplexProvenance p1) {
		if (p1 == null) {
			return null;
		}
		ComplexProvenance p = copy(p1);
		for (int i = 0; i < p.getComplexConfidenceDegree().size(); i++) {
			p.getComplexConfidenceDegree().set(i, 1 - p.getComplexConfidenceDegree().get(i));
		}
		return p;
	}

	private ComplexProvenance copy(ComplexProvenance p) {
		return new ComplexProvenance(new ArrayList<Double>(p.getComplexConfidenceDegree()),
				new ArrayList<Date>(p.getComplexCreationTime()), new HashSet<URI>(p.getComplexAgent()),
				new HashSet<URI>(p.getComplexSource()));
	}

	private double highestConfidence(ComplexProvenance p) {
		double highest = Double.NEGATIVE_INFINITY;
		for (Double confidence : p.getComplexConfidenceDegree()) {
			highest = Math.max(highest, confidence);
		}
		return highest;
	}
}
