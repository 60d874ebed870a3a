/*
 * Command-line driver that builds a KnowledgeManager, loads two RDF files from a configurable
 * directory, attaches metaknowledge to their statements, and writes the result to a new file. The
 * metaknowledge is added either in one call or by prompting on the console. main fixes the order
 * of calls: init, then the loads, then the metaknowledge step, then store, because every step
 * works on the shared know field. The manual path reads each answer from standard input and passes
 * the chosen statement with its agent, source, confidence and date to the manager.
 */
package org.alnora.metak.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.alnora.metak.know.KnowledgeManager;

public class MetaknowGeneratorTest {

	/**
	 * Shared by every step; it stays null until init runs, so each other instance method depends
	 * on init being called first.
	 */
	private KnowledgeManager know;

	/**
	 * Read from the metak.etc system property, with a fixed default; it must end with a separator
	 * because file names are appended to it by plain concatenation.
	 */
	private static final String REPOSITORY_PATH = System.getProperty("metak.etc", "C:/DATA/workspace_metaK4user/metaknow/etc/");

	protected static String FOAF_TEST_MODEL_FILE = "foaf.rdf";
	protected static String PLANET_TEST_MODEL_FILE = "planet_RDF.rdf";

	private static final String FILE_NAME_MOD = "mfoafPlanet.rdf";

	/**
	 * Built once when the class loads, so reassigning the protected file names later does not
	 * change these paths.
	 */
	private static String[] ontologies = { REPOSITORY_PATH
			+ FOAF_TEST_MODEL_FILE, REPOSITORY_PATH + PLANET_TEST_MODEL_FILE };

	// options: (r) random, anything else manual
	private static String option = System.getProperty("metak.option", "r");
	/**
	 * Read only by loadOntologies, which hands every entry of this directory to the manager in one
	 * call.
	 */
	private File dataDir = new File(
			"C:/DATA/workspace_metaK4user/metaknow/etc/ComponentManAnnotation");

	public static void main(String[] args) {

		MetaknowGeneratorTest test = new MetaknowGeneratorTest();
		// The manager must exist before the loop below adds files to it.
		test.init();
		// only individual files
		for (int i = 0; i < ontologies.length; i++) {
			test.loadOntology(ontologies[i]);
		}

		// Case is ignored, and any value other than r takes the interactive path; for example,
		// -Dmetak.option=m prompts for input.
		if (option.equalsIgnoreCase("r")) {
			test.createRandomMeta();
		} else {
			test.createManualyMeta();
		}

		// The output goes to the same directory as the inputs, next to the two loaded files.
		test.store(REPOSITORY_PATH + FILE_NAME_MOD);
		System.out.println("Done :-)");
	}

	private void init() {
		know = new KnowledgeManager(null);
	}

	private void loadOntologies() {
		// listFiles returns every entry, subdirectories included, and returns null when the path
		// is not a readable directory.
		File[] dataFiles = dataDir.listFiles();
		know.addOntologies(dataFiles);
	}

	private void loadOntology(String file) {
		know.addOntology(new File(file));
	}

	/**
	 * randomly generates metaknowledge
	 */
	private void createRandomMeta() {
		// Only the reification name is passed, so the manager itself chooses which statements get
		// metaknowledge and with which values.
		know
				.addMetaknowledge("http://www.x-media-project.org/ontologies/reification#statement_akt");
	}

	private void store(String file) {
		know.store(file);
	}

	/*
	 * Lets the user choose how to enter meta-knowledge manually
	 */
	private void createManualyMeta() {
		// Starts as 0 so that a failed read falls through to the invalid-option message instead of
		// matching a choice.
		String option = "0";

		System.out.println("Options:");
		System.out
				.println("A: Enter the metaknowledge value for each statement");
		System.out
				.println("B: Enter the metaknowledge value for a group of statements");
		System.out
				.println("C: Enter the metaknowledge value for one statement");
		try {
			InputStreamReader isr = new InputStreamReader(System.in);
			BufferedReader br = new BufferedReader(isr);
			option = br.readLine();

		} catch (IOException e) {
			System.out.println("Error reading source parameter");
		}
		// B and C both go to createMeta: blanks there select a group of statements, while filling
		// in all three positions narrows the selection to one.
		if (option.equalsIgnoreCase("a")) {
			createMetaAll();
		} else {
			if (option.equalsIgnoreCase("b")) {
				createMeta();
			} else {
				if (option.equalsIgnoreCase("c")) {
					createMeta();
				} else
					System.out.println("Option Invalid");
			}
		}
	}

	/*
	 * Creates meta manually for each statement
	 */
	private void createMetaAll() {

		// Walks every statement the manager holds, with no filter.
		Iterator<Statement> it = know.getStatements();

		// Declared outside the loop, so a failed read keeps the value entered for the previous
		// statement.
		String agent = null;
		String source = null;
		String confidence = null;
		String date = null;
		String save = null;

		int count = 1;
		// The current statement is taken before the loop, null when there is none, and advances
		// only after a save. The loop goes on while there is a current statement.
		Statement st = it.hasNext() ? it.next() : null;

		do {
			if (st != null) {
				System.out.println("Triple No." + count + ":");
				System.out.println("Subject: " + st.getSubject());
				System.out.println("Object: " + st.getObject());
				System.out.println("Predicate: " + st.getPredicate());

				System.out.println("Enter Agent:");
				// The prefix is printed without a newline so the user types only the local part,
				// which is then appended to the same prefix; typing alice yields the prefix
				// followed by alice.
				System.out.print("http://www.x-media-project.com/ex#");
				try {
					InputStreamReader isr = new InputStreamReader(System.in);
					BufferedReader br = new BufferedReader(isr);
					agent = "http://www.x-media-project.com/ex#"
							+ br.readLine();

				} catch (IOException e) {
					System.out.println("Error reading agent parameter");
				}
				System.out.println("Enter Source:");
				System.out.print("http://www.x-media-project.com/ex#");
				try {
					InputStreamReader isr = new InputStreamReader(System.in);
					BufferedReader br = new BufferedReader(isr);
					source = "http://www.x-media-project.com/ex#"
							+ br.readLine();

				} catch (IOException e) {
					System.out.println("Error reading source parameter");
				}
				System.out.println("Enter Confidence Degree:");
				try {
					InputStreamReader isr = new InputStreamReader(System.in);
					BufferedReader br = new BufferedReader(isr);
					confidence = br.readLine();

				} catch (IOException e) {
					System.out.println("Error reading confidence parameter");
				}
				System.out.println("Enter Date:");
				try {
					InputStreamReader isr = new InputStreamReader(System.in);
					BufferedReader br = new BufferedReader(isr);
					date = br.readLine();

				} catch (IOException e) {
					System.out.println("Error reading date parameter");
				}
				System.out.println("You have inserted the following values:");
				System.out.println("Agent: " + agent);
				System.out.println("Source: " + source);
				System.out.println("Confidence Degree: " + confidence);
				System.out.println("Date: " + date);
				boolean ok = false;
				do {
					System.out.println("Do you want to save it? (y/n)");
					try {
						InputStreamReader isr = new InputStreamReader(System.in);
						BufferedReader br = new BufferedReader(isr);
						save = br.readLine();

					} catch (IOException e) {
						System.out.println("Error reading date parameter");
					}
					// Only y or n ends this inner loop, and any other answer asks again. y stores
					// the values and moves to the next statement. n leaves st unchanged, so the
					// same statement is shown again and all four values are asked for anew.
					if (save.equalsIgnoreCase("y")) {
						know
								.addMetaknowledge(
										st,
										"http://www.x-media-project.org/ontologies/reification#statement_akt",
										agent, source, confidence, date);
						st = it.hasNext() ? it.next() : null;
						count += 1;
						ok = true;
					} else {
						if (save.equalsIgnoreCase("n")) {
							ok = true;
						}
					}
				} while (!ok);
			} else {
				// Reached only on the first pass, when the iterator was empty, because st becomes
				// null only after a save and the outer loop then ends.
				System.out.println("No statements found.");
				return;
			}
		} while (st != null);
	}

	/*
	 * Creates meta manually for one statement or a group of statements
	 */
	private void createMeta() {

		// Initialised empty so that a failed read counts as a blank answer.
		String subject = "", object = "", predicate = "";

		Resource sub = null;
		URI pred = null;
		Value obj = null;
		System.out.println("Enter subject or leave it in blank");
		try {
			InputStreamReader isr = new InputStreamReader(System.in);
			BufferedReader br = new BufferedReader(isr);
			subject = br.readLine();
			System.out.println(subject);

		} catch (IOException e) {
			System.out.println("Error reading date parameter");
		}

		System.out.println("Enter object or leave it in blank");
		try {
			InputStreamReader isr = new InputStreamReader(System.in);
			BufferedReader br = new BufferedReader(isr);
			object = br.readLine();

		} catch (IOException e) {
			System.out.println("Error reading date parameter");
		}
		System.out.println("Enter predicate or leave it in blank");
		try {
			InputStreamReader isr = new InputStreamReader(System.in);
			BufferedReader br = new BufferedReader(isr);
			predicate = br.readLine();

		} catch (IOException e) {
			System.out.println("Error reading date parameter");
		}
		// A blank answer leaves this position null. A non-blank answer must convert, or the method
		// returns without touching any statement.
		if (!subject.trim().equals(""))
			try {
				sub = know.getURI(subject);

			} catch (Exception e) {
				System.out.println("Invalid URI");
				return;
			}
		else {
			sub = null;
		}

		if (!predicate.trim().equals(""))
			try {
				pred = know.getURI(predicate);

			} catch (Exception e) {
				System.out.println("Invalid URI");
				return;
			}
		else {
			pred = null;
		}

		if (!object.trim().equals(""))
			try {
				// The object is tried as a URI first. A value the URI conversion rejects is
				// retried as a literal, and the method stops only when both conversions fail.
				obj = know.getURI(object);

			} catch (Exception e) {
				// not a URI, try it as a literal
				try {
					obj = know.getLiteral(object);

				} catch (Exception ec) {
					System.out.println("Invalid URI");
					return;
				}
			}
		else {
			obj = null;
		}

		// Each null argument stands for a position the user left blank.
		Iterator<Statement> it = know.getStatements(sub, pred, obj);

		String agent = null;
		String source = null;
		String confidence = null;
		String date = null;
		String save = null;

		int count = 1;
		Statement st = it.hasNext() ? it.next() : null;

		do {
			if (st != null) {
				System.out.println("Triple No." + count + ":");
				System.out.println("Subject: " + st.getSubject());
				System.out.println("Object: " + st.getObject());
				System.out.println("Predicate: " + st.getPredicate());

				// Governs the per-statement question: y or n ends it, and any other answer repeats
				// it for the same statement.
				boolean metaok = false;

				do {
					System.out
							.println("Do you want to add metaknowledge for this statement?(y/n)");
					try {
						InputStreamReader isr = new InputStreamReader(System.in);
						BufferedReader br = new BufferedReader(isr);
						save = br.readLine();

					} catch (IOException e) {
						System.out.println("Error reading date parameter");
					}
					// After y, the four values are collected. If the user then declines to save,
					// st is unchanged and the same statement comes back with its question.
					if (save.equalsIgnoreCase("y")) {

						System.out.println("Enter Agent:");
						System.out.print("http://www.x-media-project.com/ex#");
						metaok = true;

						try {
							InputStreamReader isr = new InputStreamReader(System.in);
							BufferedReader br = new BufferedReader(isr);
							agent = "http://www.x-media-project.com/ex#"
									+ br.readLine();

						} catch (IOException e) {
							System.out.println("Error reading agent parameter");
						}
						System.out.println("Enter Source:");
						System.out.print("http://www.x-media-project.com/ex#");
						try {
							InputStreamReader isr = new InputStreamReader(System.in);
							BufferedReader br = new BufferedReader(isr);
							source = "http://www.x-media-project.com/ex#"
									+ br.readLine();

						} catch (IOException e) {
							System.out.println("Error reading source parameter");
						}
						System.out.println("Enter Confidence Degree:");
						try {
							InputStreamReader isr = new InputStreamReader(System.in);
							BufferedReader br = new BufferedReader(isr);
							confidence = br.readLine();

						} catch (IOException e) {
							System.out.println("Error reading confidence parameter");
						}
						System.out.println("Enter Date:");
						try {
							InputStreamReader isr = new InputStreamReader(System.in);
							BufferedReader br = new BufferedReader(isr);
							date = br.readLine();

						} catch (IOException e) {
							System.out.println("Error reading date parameter");
						}
						System.out.println("You have inserted the following values:");
						System.out.println("Agent: " + agent);
						System.out.println("Source: " + source);
						System.out.println("Confidence Degree: " + confidence);
						System.out.println("Date: " + date);
						boolean ok = false;
						do {
							System.out.println("Do you want to save it? (y/n)");
							try {
								InputStreamReader isr = new InputStreamReader(
										System.in);
								BufferedReader br = new BufferedReader(isr);
								save = br.readLine();

							} catch (IOException e) {
								System.out.println("Error reading date parameter");
							}
							if (save.equalsIgnoreCase("y")) {
								know
										.addMetaknowledge(
												st,
												"http://www.x-media-project.org/ontologies/reification#statement_akt",
												agent, source, confidence, date);
								// Advancing only here and on a skip means the outer loop ends once
								// the last matching statement has been saved or skipped.
								st = it.hasNext() ? it.next() : null;
								count += 1;
								ok = true;
							} else {
								if (save.equalsIgnoreCase("n")) {
									ok = true;
								}
							}
						} while (!ok);

					} else {
						// n skips the statement without adding anything but still increments
						// count, so the triple numbers include skipped statements.
						if (save.equalsIgnoreCase("n")) {
							st = it.hasNext() ? it.next() : null;
							count += 1;
							metaok = true;
						} else {
							metaok = false;
						}
					}
				} while (!metaok);
			} else {
				System.out.println("No statements found.");
				return;
			}
		} while (st != null);
	}
}
