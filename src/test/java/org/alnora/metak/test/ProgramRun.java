package org.alnora.metak.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.alnora.metak.know.KnowledgeManager;
import org.openrdf.model.Statement;

/**
 * Runs a console program the way a user does: on a copy of etc/, typing one line at each prompt.
 */
class ProgramRun {

	/**
	 * @return a copy of etc/ in the given folder, its path ending in '/'
	 */
	static String copyOfEtc(File folder) throws IOException {
		Path etc = new File("etc").toPath(), copy = new File(folder, "etc").toPath();
		for (Iterator<Path> it = Files.walk(etc).iterator(); it.hasNext();) {
			Path path = it.next();
			Files.copy(path, copy.resolve(etc.relativize(path).toString()));
		}
		return copy + "/";
	}

	/**
	 * @return what the program printed; each of its reads of System.in takes one line of the input
	 */
	static String run(Runnable program, final String... input) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new InputStream() {
			private int line;

			public int read() {
				throw new UnsupportedOperationException();
			}

			public int read(byte[] buffer, int offset, int length) {
				if (line == input.length) {
					return -1;
				}
				byte[] bytes = (input[line++] + "\n").getBytes();
				System.arraycopy(bytes, 0, buffer, offset, bytes.length);
				return bytes.length;
			}
		});
		System.setOut(new PrintStream(printed));
		try {
			program.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	/**
	 * @return the statements of the given RDF files, loaded as the programs load them
	 */
	static List<Statement> statements(String... files) {
		KnowledgeManager know = new KnowledgeManager(null);
		for (String file : files) {
			know.addOntology(new File(file));
		}
		List<Statement> statements = new ArrayList<Statement>();
		for (Iterator<Statement> it = know.getStatements(); it.hasNext();) {
			statements.add(it.next());
		}
		return statements;
	}
}
