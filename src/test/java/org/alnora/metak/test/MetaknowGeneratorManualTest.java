/*
 * Runs MetaknowGeneratorTest as a user would, with option m set through a system property. It
 * checks the metaknowledge saved to mfoafPlanet.rdf in a copy of etc/. Choice A answers the
 * prompts for every loaded statement and choice B for the statements of one subject, and each
 * run's file is read back grouped by graph.
 */
package org.alnora.metak.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.impl.URIImpl;

public class MetaknowGeneratorManualTest {

	/**
	 * The graph under which the tests expect all saved statements to appear.
	 */
	private static final URI SAVED = new URIImpl("http://www.x-media-project.org/ontologies/someGraph#"
			+ "http://www.x-media-project.org/ontologies/reification#statement_akt");
	private static final String CAROL = "http://www.x-media-project.com/ex#carol";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static String etc;

	@BeforeClass
	public static void settings() throws IOException {
		// Set once for the class, so every test works on the same copy of etc/ and each run
		// overwrites the same mfoafPlanet.rdf.
		etc = ProgramRun.copyOfEtc(folder.getRoot());
		System.setProperty("metak.etc", etc);
		System.setProperty("metak.option", "m");
	}

	private static String run(List<String> input) {
		return ProgramRun.run(new Runnable() {
			public void run() {
				MetaknowGeneratorTest.main(new String[0]);
			}
		}, input.toArray(new String[input.size()]));
	}

	/**
	 * @return the triples of the written file by graph, null standing for the default graph
	 */
	private static Map<Resource, Set<String>> written() {
		Map<Resource, Set<String>> graphs = new HashMap<Resource, Set<String>>();
		for (Statement st : ProgramRun.statements(etc + "mfoafPlanet.rdf")) {
			// Statements with no graph go under the null key, which HashMap allows.
			if (!graphs.containsKey(st.getContext())) {
				graphs.put(st.getContext(), new HashSet<String>());
			}
			graphs.get(st.getContext()).add(st.getSubject() + " " + st.getPredicate() + " " + st.getObject());
		}
		return graphs;
	}

	@Test
	public void choiceASavesMetaknowledgeForEveryStatementTheLastIncluded() {
		int statements = ProgramRun.statements(etc + "foaf.rdf", etc + "planet_RDF.rdf").size();
		List<String> input = new ArrayList<String>(Arrays.asList("A"));
		// Five answers per statement: agent, source, confidence, creation time, and y to go on.
		for (int i = 0; i < statements; i++) {
			input.addAll(Arrays.asList("agent" + i, "source" + i, "0.5", "2026-12-17", "y"));
		}

		// Triples are numbered from 1, so the last one's number equals the statement count.
		assertTrue(run(input).contains("Triple No." + statements + ":"));

		Map<Resource, Set<String>> written = written();
		assertEquals(statements, written.get(SAVED).size());
		// Every default-graph triple also appears in the saved graph, and nothing else does.
		assertEquals(written.get(null), written.get(SAVED));
	}

	@Test
	public void choiceBSavesMetaknowledgeForTheStatementsOfTheSubjectOnly() {
		// B, the subject, then two empty lines for the prompts that follow; each of carol's three
		// statements then takes y, four values and y.
		List<String> input = new ArrayList<String>(Arrays.asList("B", CAROL, "", ""));
		for (int i = 0; i < 3; i++) {
			input.addAll(Arrays.asList("y", "agent" + i, "source" + i, "0.5", "2026-12-17", "y"));
		}

		run(input);

		Map<Resource, Set<String>> written = written();
		Set<String> carols = new HashSet<String>();
		for (String triple : written.get(null)) {
			if (triple.startsWith(CAROL + " ")) {
				carols.add(triple);
			}
		}
		assertEquals(3, carols.size());
		assertEquals(carols, written.get(SAVED));
	}

	@Test
	public void choiceBWithASubjectThatMatchesNothingSaysSo() {
		// A subject with no statements ends the run with a message instead of prompts.
		assertTrue(run(Arrays.asList("B", "http://www.x-media-project.com/ex#nobody", "", "")).contains("No statements found."));
	}
}
