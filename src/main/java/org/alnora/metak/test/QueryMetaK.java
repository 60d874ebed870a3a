/*
 * Loads every file from a configurable directory into a KnowledgeManager and runs one fixed SPARQL
 * query over the manager's data repository. It then prints the provenance values that the
 * evaluator returns.
 */
package org.alnora.metak.test;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.openrdf.model.Value;
import org.alnora.metak.eval.SesameSparqlEvaluator;
import org.alnora.metak.know.KnowledgeManager;
import org.alnora.metak.prov.ComplexProvenance;

public class QueryMetaK {

	/**
	 * Read from the metak.data system property, with a fixed default; listFiles returns null when
	 * this is not a readable directory.
	 */
	private File dataDir = new File (System.getProperty("metak.data",
			                 "C:/DATA/workspace_metaK4user/svnmeta/etc/ComponentManAnnotation/"));
	
	
	/**
	 * Of the three query strings, only QUERY3 is passed to the evaluator.
	 */
	protected static final String QUERY2 =
	"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"
		+" PREFIX ub: <http://www.lehigh.edu/%7Ezhp2/2004/0401/univ-bench.owl#>"
		+" SELECT DISTINCT *"
		+" WHERE"
		+" { ?x rdf:type ub:GraduateStudent . }";
	
	protected static final String QUERY3 =
		"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"
			+" PREFIX fiat: <http://www.x-media-project.org/fiat#>"
			+" SELECT DISTINCT *"
			+" WHERE"
			+" { ?x rdf:type fiat:PerformanceInfluenceMeasurement. }";
	
	private String PATH ="C:/DATA/workspace_metaK4user/svnmeta/etc/University0_1_mod.owl";
	
	protected static final String QUERY = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"
			+ " PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>"
			+ " SELECT DISTINCT"
			+ " *WHERE"
			+ " {{ ?s rdf:type  <http://purl.org/rss/1.0/item>}}";
	
/**
 * The evaluator maps each set of values to a ComplexProvenance, and only the map's values are
 * printed.
 */
public void query(){
		
		File[] dataFiles = dataDir.listFiles();
        KnowledgeManager know = new KnowledgeManager(null);
        // Every directory entry is added before the evaluator is built, so the query runs over all
        // loaded files.
        know.addOntologies(dataFiles);

		 //////////////////////////////
        // evaluation of sparql
        // //////////////////////////////

      Map<Set<Value>,ComplexProvenance> result = new SesameSparqlEvaluator(
              know.getDataRepository()).evaluate(QUERY3);

      // it prints the query results including the metaknowledge; null means the evaluator failed
      // and has printed why
      if (result != null)
    	  System.out.println(result.values());
      
      
}


public static void main(String[] args) {
	QueryMetaK metak = new QueryMetaK();
	metak.query();

}

}
