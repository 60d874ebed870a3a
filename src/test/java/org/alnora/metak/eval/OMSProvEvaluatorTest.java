/*
 * Checks the three provenance operators on small provenances built by provenance(). The tests also
 * cover that conj and neg leave their inputs unchanged, and that a null operand yields the other
 * operand, or null.
 */
package org.alnora.metak.eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.alnora.metak.prov.ComplexProvenance;
import org.junit.Test;
import org.openrdf.model.URI;
import org.openrdf.model.impl.URIImpl;

public class OMSProvEvaluatorTest {

	private final OMSProvEvaluator evaluator = new OMSProvEvaluator();

	/**
	 * Builds a provenance with one agent and one matching source, the given confidence degrees in
	 * order, and one creation time whose millisecond value is the number of degrees. So a
	 * one-degree provenance gets new Date(1) and a two-degree one new Date(2).
	 */
	private static ComplexProvenance provenance(String agent, Double... confidences) {
		return new ComplexProvenance(new ArrayList<Double>(Arrays.asList(confidences)),
				new ArrayList<Date>(Collections.singletonList(new Date(confidences.length))),
				new HashSet<URI>(Collections.singleton(new URIImpl("http://ex#" + agent))),
				new HashSet<URI>(Collections.singleton(new URIImpl("http://ex#source-of-" + agent))));
	}

	@Test
	public void conjunctionKeepsAllOfBothAndANullSideYieldsTheOther() {
		ComplexProvenance p1 = provenance("a1", 0.5), p2 = provenance("a2", 0.25, 0.75);

		ComplexProvenance both = evaluator.conj(p1, p2);

		assertEquals(Arrays.asList(0.5, 0.25, 0.75), both.getComplexConfidenceDegree());
		// Creation times are appended in order, p1's then p2's.
		assertEquals(Arrays.asList(new Date(1), new Date(2)), both.getComplexCreationTime());
		assertEquals(2, both.getComplexAgent().size());
		assertEquals(2, both.getComplexSource().size());
		// p1 still holds only 0.5, so conj appended p2's lists into a copy rather than into p1.
		assertEquals(Arrays.asList(0.5), p1.getComplexConfidenceDegree());
		assertSame(p1, evaluator.conj(p1, null));
		assertSame(p2, evaluator.conj(null, p2));
	}

	@Test
	public void disjunctionTakesTheHighestConfidenceAndTheFirstOnATie() {
		ComplexProvenance p1 = provenance("a1", 0.5), p2 = provenance("a2", 0.25, 0.75);

		// p2's highest degree, 0.75, beats p1's 0.5 even though p2's other degree, 0.25, is lower,
		// so each side is scored by its maximum.
		assertSame(p2, evaluator.disj(p1, p2));
		// Both sides peak at 0.5, and the tie goes to the first argument.
		assertSame(p1, evaluator.disj(p1, provenance("a3", 0.5)));
		assertSame(p1, evaluator.disj(p1, null));
		assertSame(p2, evaluator.disj(null, p2));
	}

	@Test
	public void negationTurnsEachConfidenceIntoItsComplement() {
		ComplexProvenance p = provenance("a1", 0.25, 1.0);

		assertEquals(Arrays.asList(0.75, 0.0), evaluator.neg(p).getComplexConfidenceDegree());
		assertEquals(Arrays.asList(0.25, 1.0), p.getComplexConfidenceDegree());
		assertNull(evaluator.neg(null));
	}
}
