package org.alnora.metak.rewrite;

/**
 * The provenance part of a query, as ProvenanceVisitor finds it.
 */
public class ProvenanceExpression {

	private Formula provenanceFormula;

	public ProvenanceExpression(Formula provenanceFormula) {
		this.provenanceFormula = provenanceFormula;
	}

	public Formula getProvenanceFormula() {
		return provenanceFormula;
	}
}
