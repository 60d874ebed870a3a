/*
 * Tests KnowledgeManager: reading Turtle, RDF/XML and TriG into its data repository with their
 * graphs, writing TriX and reading it back, and adding metaknowledge for single statements. It
 * also checks the provenance that createXMediaData writes, as SesameSparqlEvaluator sees it. quads
 * turns statements into strings of triple and context, so two repositories compare equal exactly
 * when they hold the same triples in the same graphs. Some tests rely on etc/ under the working
 * directory, and on /proc and /dev/full for file handles.
 */
package org.alnora.metak.know;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.alnora.metak.eval.SesameSparqlEvaluator;
import org.alnora.metak.prov.ComplexProvenance;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.Value;
import org.openrdf.model.impl.URIImpl;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.sail.nativerdf.NativeStore;

public class KnowledgeManagerTest {

	private static final String EX = "http://www.x-media-project.com/ex#";
	private static final String METAKNOW = "http://www.x-media.org/ontologies/metaknow#";

	private static final String TURTLE = "@prefix ex: <" + EX + "> . ex:alice ex:knows ex:bob . ex:carol ex:knows ex:dave .";
	private static final String TRIG = "@prefix ex: <" + EX + "> . ex:g { ex:carol ex:knows ex:alice . }";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file(String name, String content) throws IOException {
		File file = folder.newFile(name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/**
	 * @return each statement of the repository with its graph
	 */
	private static Set<String> quads(Repository repository) throws Exception {
		// getStatements with includeInferred false gives the stored statements only, and each
		// string is the statement's text followed by its context, null for the default graph.
		Set<String> quads = new HashSet<String>();
		RepositoryConnection connection = repository.getConnection();
		for (Statement st : connection.getStatements(null, null, null, false).asList()) {
			quads.add(st + " " + st.getContext());
		}
		connection.close();
		return quads;
	}

	@Test
	public void readsTurtleRdfXmlAndTrigFilesKeepingTheirGraphs() throws Exception {
		// etc/foaf.rdf is read relative to the working directory, so the test must run from the
		// project root.
		File[] files = { file("a.ttl", TURTLE), new File("etc/foaf.rdf"), file("c.trig", TRIG) };
		// one reads the files one at a time and all in a single addOntologies call; both must end
		// with the same statements.
		KnowledgeManager one = new KnowledgeManager(null), all = new KnowledgeManager(null);
		for (File file : files) {
			one.addOntology(file);
		}
		all.addOntologies(files);

		Set<String> quads = quads(one.getDataRepository());
		assertTrue(quads.contains("(" + EX + "alice, " + EX + "knows, " + EX + "bob) [null] null"));
		assertTrue(quads.contains("(" + EX + "carol, http://xmlns.com/foaf/0.1/name, \"Carol\") [null] null"));
		// The TriG statement keeps its graph ex:g, while the Turtle and RDF/XML statements land in
		// the default graph.
		assertTrue(quads.contains("(" + EX + "carol, " + EX + "knows, " + EX + "alice) [" + EX + "g] " + EX + "g"));
		// Two Turtle triples, ten from foaf.rdf and one TriG triple, with none shared.
		assertEquals(2 + 10 + 1, quads.size());
		assertEquals(quads, quads(all.getDataRepository()));
	}

	@Test
	public void storeWritesTrixThatLoadsBackWithItsNamedGraphs() throws Exception {
		KnowledgeManager know = new KnowledgeManager(null);
		know.addOntology(file("a.ttl", TURTLE));
		know.addOntology(file("c.trig", TRIG));
		File trix = new File(folder.getRoot(), "out.trix");

		// store returns true on success, and heldOpen then checks that the file handle was closed.
		assertTrue(know.store(trix.getPath()));
		assertFalse(heldOpen(trix));

		KnowledgeManager loaded = new KnowledgeManager(null);
		loaded.addOntology(trix);
		// Reading the TriX back yields the same triples in the same graphs, the ex:g graph
		// included.
		assertEquals(quads(know.getDataRepository()), quads(loaded.getDataRepository()));

		// a failed write, on a full device, leaves the file closed too
		assertFalse(know.store("/dev/full"));
		// Writing to /dev/full fails for lack of space, so store returns false, and the file must
		// still be closed afterwards.
		assertFalse(heldOpen(new File("/dev/full")));
	}

	/**
	 * @return whether this process has the file open, as Linux lists its open files
	 */
	private static boolean heldOpen(File file) throws IOException {
		// Each entry of /proc/self/fd links to a file this process has open, and getCanonicalFile
		// follows the link, so comparing canonical paths finds the file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void addMetaknowledgeWritesTheGivenValuesOnlyAndPutsTheStatementInItsGraph() throws Exception {
		KnowledgeManager know = new KnowledgeManager(null);
		know.addOntology(file("a.ttl", TURTLE));
		Iterator<Statement> statements = know.getStatements();
		// Two distinct statements of the Turtle file, in whatever order getStatements returns
		// them.
		Statement first = statements.next(), second = statements.next();

		// With all four values given, one metaknowledge triple comes back per property, four in
		// all.
		List<Statement> triples = know.addMetaknowledge(first, "doc", EX + "agent", EX + "source", "0.9", "today");
		// With null for source, confidence and time, only the agent triple is written.
		List<Statement> agentOnly = know.addMetaknowledge(second, "doc2", EX + "agent", null, null, null);

		Set<String> written = new HashSet<String>();
		for (Statement st : triples) {
			// Strips the metaknow namespace so each triple reads as its property name and value.
			written.add(st.getPredicate().stringValue().substring(METAKNOW.length()) + " " + st.getObject().stringValue());
		}
		assertEquals(new HashSet<String>(Arrays.asList("agent " + EX + "agent", "source " + EX + "source",
				"confidence_degree 0.9", "creation_time today")), written);
		assertEquals(1, agentOnly.size());

		List<Resource> graphs = know.getGraphs().asList();
		Resource graph = new URIImpl("http://www.x-media-project.org/ontologies/someGraph#doc");
		// The graph name is the someGraph namespace followed by the given document name, and the
		// same name also appears as a graph in the second namespace.
		assertTrue(graphs.contains(graph));
		assertTrue(graphs.contains(new URIImpl("http://www.metaknowledge.semanticweb.org#doc")));
		String trix = know.getRDFGraphStatements(graph);
		// getRDFGraphStatements renders that one graph as TriX; it holds the first statement's
		// subject but not the second's, which went into the graph named after doc2.
		assertTrue(trix.contains("<uri>" + first.getSubject() + "</uri>"));
		assertFalse(trix.contains("<uri>" + second.getSubject() + "</uri>"));
	}

	@Test
	public void theEvaluatorReadsTheProvenanceThatCreateXMediaDataWritesForOneStatement() throws Exception {
		KnowledgeManager know = new KnowledgeManager(null);
		know.addOntology(file("a.ttl", TURTLE));

		// Writes provenance for the first statement only. The augmented query matches named graphs
		// alone, so exactly one answer comes back.
		know.createXMediaData(know.getStatements().next(), EX + "agent", EX + "source", "0.9", "today");

		Map<Set<Value>, ComplexProvenance> answers = new SesameSparqlEvaluator(know.getDataRepository())
				.evaluate("SELECT ?s ?o WHERE { ?s ?p ?o }");
		assertEquals(1, answers.size());
		ComplexProvenance provenance = answers.values().iterator().next();
		assertEquals(Collections.singleton(new URIImpl(EX + "agent")), provenance.getComplexAgent());
		assertEquals(Collections.singleton(new URIImpl(EX + "source")), provenance.getComplexSource());
		// The confidence string "0.9" comes back as the number 0.9.
		assertEquals(Collections.singletonList(0.9), provenance.getComplexConfidenceDegree());
	}

	@Test
	public void aNativeStoreReturnsItsStatementsThroughTheProjectsOwnIterator() throws Exception {
		// A native store in a temporary folder, initialized before use and given to the manager
		// instead of null.
		Repository repository = new SailRepository(new NativeStore(folder.newFolder("native")));
		repository.initialize();
		KnowledgeManager know = new KnowledgeManager(repository);
		know.addOntology(file("a.ttl", TURTLE));

		int count = 0;
		// Counts by calling next until hasNext is false; the two Turtle triples give 2.
		for (Iterator<Statement> it = know.getStatements(); it.hasNext(); it.next()) {
			count++;
		}
		assertEquals(2, count);
		// NativeStatementIterator must be loaded from the same code location as KnowledgeManager,
		// that is from this project's classes rather than from the library's own jar.
		assertEquals(KnowledgeManager.class.getProtectionDomain().getCodeSource().getLocation(),
				Class.forName("org.openrdf.sail.nativerdf.NativeStatementIterator").getProtectionDomain().getCodeSource().getLocation());
		// Closes the manager's connection before the repository is shut down.
		know.closeConnection();
		repository.shutDown();
	}
}
