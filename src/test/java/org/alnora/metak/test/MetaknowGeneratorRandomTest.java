/*
 * Runs MetaknowGeneratorTest without answering any prompts, then reads back the file it writes. It
 * checks that each loaded statement is copied into a named graph of its own, and that the graph is
 * described by agent, source and confidence degree statements.
 */
package org.alnora.metak.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;

public class MetaknowGeneratorRandomTest {

	private static final String METAKNOW = "http://www.x-media.org/ontologies/metaknow#";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesEveryStatementInItsNamedGraphWithAgentSourceAndConfidence() throws IOException {
		String etc = ProgramRun.copyOfEtc(folder.getRoot());
		System.setProperty("metak.etc", etc);

		assertTrue(ProgramRun.run(new Runnable() {
			public void run() {
				MetaknowGeneratorTest.main(new String[0]);
			}
		}).contains("Done :-)"));

		// the loaded statements stay in the default graph, and each is copied into a graph of its own
		Set<String> loaded = new HashSet<String>(), inGraphs = new HashSet<String>(), described = new HashSet<String>();
		Set<Resource> graphs = new HashSet<Resource>();
		for (Statement st : ProgramRun.statements(etc + "mfoafPlanet.rdf")) {
			String triple = st.getSubject() + " " + st.getPredicate() + " " + st.getObject();
			// Three kinds of statement: loaded ones in the default graph, copies in someGraph
			// graphs, and metaknowledge in any other graph, kept as subject and predicate only.
			if (st.getContext() == null) {
				loaded.add(triple);
			} else if (st.getContext().stringValue().startsWith("http://www.x-media-project.org/ontologies/someGraph#")) {
				inGraphs.add(triple);
				graphs.add(st.getContext());
			} else {
				described.add(st.getSubject() + " " + st.getPredicate());
			}
		}
		assertTrue(loaded.size() > 20);
		assertEquals(loaded, inGraphs);
		// As many graphs as loaded triples, so no two statements share a graph.
		assertEquals(loaded.size(), graphs.size());
		for (Resource graph : graphs) {
			for (String property : new String[] { "agent", "source", "confidence_degree" }) {
				// Each graph name must be the subject of its own agent, source and
				// confidence_degree statements.
				assertTrue(described.contains(graph + " " + METAKNOW + property));
			}
		}
	}
}
