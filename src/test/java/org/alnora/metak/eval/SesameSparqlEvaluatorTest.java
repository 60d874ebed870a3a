/*
 * Tests SesameSparqlEvaluator end to end. Each test loads an RDF file into a KnowledgeManager,
 * evaluates a SPARQL query against its data repository and checks the map from each answer, taken
 * as the set of its bound values, to that answer's provenance. One test relies on createXMediaData
 * to write the provenance and another on a TriG file whose named graphs are described by hand. The
 * last feeds inputs that make evaluate return null.
 */
package org.alnora.metak.eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.alnora.metak.know.KnowledgeManager;
import org.alnora.metak.prov.ComplexProvenance;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openrdf.model.Value;
import org.openrdf.model.impl.LiteralImpl;
import org.openrdf.model.impl.URIImpl;

public class SesameSparqlEvaluatorTest {

	private static final String FIAT = "http://www.x-media-project.org/fiat#";
	private static final String EX = "http://www.x-media-project.com/ex#";

	/**
	 * Selects every subject typed as a measurement; over GRAPHS its answers are z9 from g1 and m2
	 * from g2.
	 */
	private static final String QUERY3 = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"
			+ " PREFIX fiat: <http://www.x-media-project.org/fiat#>"
			+ " SELECT DISTINCT * WHERE { ?x rdf:type fiat:PerformanceInfluenceMeasurement. }";

	/** Each statement in a graph of its own, with an agent and a confidence degree of its own. */
	private static final String GRAPHS = "@prefix fiat: <" + FIAT + "> . @prefix ex: <" + EX + "> ."
			+ " @prefix meta: <http://www.x-media.org/ontologies/metaknow#> ."
			+ " @prefix xsd: <http://www.w3.org/2001/XMLSchema#> ."
			+ " { ex:g1 meta:has_Provenance ex:p1 . ex:p1 meta:agent ex:a1 ; meta:confidence_degree \"0.5\"^^xsd:float ."
			+ "   ex:g2 meta:has_Provenance ex:p2 . ex:p2 meta:agent ex:a2 ; meta:confidence_degree \"0.25\"^^xsd:float ."
			+ "   ex:g3 meta:has_Provenance ex:p3 . ex:p3 meta:agent ex:a3 ; meta:confidence_degree \"0.75\"^^xsd:float . }"
			+ " ex:g1 { fiat:z9 a fiat:PerformanceInfluenceMeasurement . }"
			+ " ex:g2 { fiat:m2 a fiat:PerformanceInfluenceMeasurement . }"
			+ " ex:g3 { fiat:z9 fiat:value \"3\" . }";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private KnowledgeManager load(String fileName, String content) throws IOException {
		File file = folder.newFile(fileName);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		KnowledgeManager km = new KnowledgeManager(null);
		km.addOntology(file);
		return km;
	}

	@Test
	public void everyMeasurementComesWithTheProvenanceThatCreateXMediaDataWrote() throws IOException {
		KnowledgeManager km = load("measurements.ttl", "@prefix fiat: <" + FIAT + "> ."
				+ " fiat:z9 a fiat:PerformanceInfluenceMeasurement . fiat:m2 a fiat:PerformanceInfluenceMeasurement .");
		// createXMediaData writes the provenance the assertions below expect: agent0, source0 and
		// one confidence degree between 0 and 1 for each measurement.
		km.createXMediaData();

		Map<Set<Value>, ComplexProvenance> answers = new SesameSparqlEvaluator(km.getDataRepository()).evaluate(QUERY3);

		// Answers are keyed by the set of their bound values, so the answer binding only ?x to z9
		// is the set {z9}.
		assertEquals(answers.keySet(), new HashSet<Set<Value>>(Arrays.asList(answer(uri(FIAT + "z9")), answer(uri(FIAT + "m2")))));
		for (ComplexProvenance provenance : answers.values()) {
			assertEquals(Collections.singleton(uri(EX + "agent0")), provenance.getComplexAgent());
			assertEquals(Collections.singleton(uri(EX + "source0")), provenance.getComplexSource());
			// One degree per answer, since each answer matches a single statement and nothing is
			// combined.
			assertEquals(1, provenance.getComplexConfidenceDegree().size());
			double confidence = provenance.getComplexConfidenceDegree().get(0);
			assertTrue(confidence >= 0 && confidence <= 1);
		}
	}

	@Test
	public void eachAnswerCarriesTheProvenanceOfTheStatementsItCameFrom() throws IOException {
		SesameSparqlEvaluator evaluator = new SesameSparqlEvaluator(load("graphs.trig", GRAPHS).getDataRepository());

		// OPTIONAL: both statements where the optional part matches, the first alone where not
		Map<Set<Value>, ComplexProvenance> answers = evaluator.evaluate("PREFIX fiat: <" + FIAT + ">"
				+ " SELECT ?x ?v WHERE { ?x a fiat:PerformanceInfluenceMeasurement OPTIONAL { ?x fiat:value ?v } }");
		// z9 matches the OPTIONAL part through g3 and m2 does not, which gives two answers.
		assertEquals(2, answers.size());
		ComplexProvenance both = answers.get(answer(uri(FIAT + "z9"), new LiteralImpl("3")));
		assertEquals(new HashSet<Value>(Arrays.asList(uri(EX + "a1"), uri(EX + "a3"))), both.getComplexAgent());
		// The formula ANDs the two patterns' provenance variables, and conj appends g3's 0.75
		// after g1's 0.5, so the degrees follow the order of the query's patterns.
		assertEquals(Arrays.asList(0.5, 0.75), both.getComplexConfidenceDegree());
		// For m2 the optional side's variable is unbound, so conj gets null there and returns g2's
		// provenance alone.
		assertEquals(Collections.singleton(uri(EX + "a2")), answers.get(answer(uri(FIAT + "m2"))).getComplexAgent());

		// UNION, one side in a named GRAPH: each answer the provenance of its own side
		answers = evaluator.evaluate("PREFIX fiat: <" + FIAT + ">"
				+ " SELECT * WHERE { { ?x a fiat:PerformanceInfluenceMeasurement } UNION { GRAPH ?g { ?x fiat:value ?v } } }");
		// Three answers: z9 and m2 from the left branch, and z9 with the value "3" from the GRAPH
		// branch.
		assertEquals(3, answers.size());
		// disj gets this side's provenance and null for the unbound other side, so each answer
		// keeps only its own side's agent.
		assertEquals(Collections.singleton(uri(EX + "a1")), answers.get(answer(uri(FIAT + "z9"))).getComplexAgent());
		assertEquals(Collections.singleton(uri(EX + "a2")), answers.get(answer(uri(FIAT + "m2"))).getComplexAgent());
		// The GRAPH ?g pattern keeps ?g as its provenance variable instead of a provN name, and
		// that variable still resolves to g3's agent.
		assertEquals(Collections.singleton(uri(EX + "a3")),
				answers.get(answer(uri(FIAT + "z9"), new LiteralImpl("3"))).getComplexAgent());
	}

	@Test
	public void aNullQueryAQueryThatDoesNotParseAndAFailedEvaluationGiveNull() throws IOException {
		SesameSparqlEvaluator empty = new SesameSparqlEvaluator(load("empty.ttl", "").getDataRepository());
		assertNull(empty.evaluate(null));
		// A null query and a query that does not parse both give null, not an empty map.
		assertNull(empty.evaluate("SELECT WHERE {"));
		// a confidence degree that is no number: not an empty answer
		assertNull(new SesameSparqlEvaluator(load("high.trig", GRAPHS.replace("\"0.5\"^^xsd:float", "\"high\"")).getDataRepository())
				.evaluate(QUERY3));
	}

	private static URIImpl uri(String uri) {
		return new URIImpl(uri);
	}

	private static Set<Value> answer(Value... values) {
		// Builds the key the evaluator uses for an answer, the set of its values, so their order
		// does not matter.
		return new HashSet<Value>(Arrays.asList(values));
	}
}
