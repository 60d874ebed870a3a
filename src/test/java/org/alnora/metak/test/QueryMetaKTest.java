/*
 * Runs QueryMetaK on the ComponentManAnnotation data in a copy of etc/ and counts the printed
 * provenances with agent0, source0 and one confidence degree of the form 0.digits.
 */
package org.alnora.metak.test;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QueryMetaKTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void printsTheAgentAndSourceOfEachMeasurement() throws IOException {
		System.setProperty("metak.data", ProgramRun.copyOfEtc(folder.getRoot()) + "ComponentManAnnotation");

		String printed = ProgramRun.run(new Runnable() {
			public void run() {
				QueryMetaK.main(new String[0]);
			}
		});

		// split with limit -1 keeps trailing empty parts, so the number of parts minus one equals
		// the number of matches, three.
		assertEquals(3, printed.split("agents: \\[http://www.x-media-project.com/ex#agent0\\], "
				+ "sources: \\[http://www.x-media-project.com/ex#source0\\], confidence degrees: \\[0\\.\\d+\\]", -1).length - 1);
	}
}
