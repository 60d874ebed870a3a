package org.alnora.metak.eval;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import name.levering.ryan.sparql.model.Query;
import name.levering.ryan.sparql.parser.ParseException;
import name.levering.ryan.sparql.parser.SPARQLParser;
import name.levering.ryan.sparql.parser.model.Node;

import org.openrdf.model.Literal;
import org.openrdf.model.Statement;
import org.openrdf.model.Value;
import org.openrdf.query.BindingSet;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQuery;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.alnora.metak.prov.ComplexProvenance;
import org.alnora.metak.rewrite.AugmentVisitor;
import org.alnora.metak.rewrite.Formula;
import org.alnora.metak.rewrite.ProvenanceVisitor;

/**
 * Class for Evaluating a SPARQL query in Sesame and collecting its associated provenance
 *
 */
public class SesameSparqlEvaluator {
	
	/**
	 * Holds the provenance formula text, overwritten on every binding in evaluate().
	 */
	String formula;
	
	Repository dataRepository;
	/**
	 * This connection is a field, reassigned on every call to evaluate() and closed at its end.
	 */
	RepositoryConnection connection;
	
	public SesameSparqlEvaluator(Repository  repository) {
		dataRepository = repository;
	}
	
	/**
	 * Evaluates the provenance specific part of the query and annotates the crisp evaluation
	 * results retrieved from Sesame with their corresponding provenance
	 * @param sparqlQuery the SPARQL query, possibly containing a provenance part
	 * @return map from the values of the non-provenance variables of each result to its provenance,
	 *         or null if the query is null, cannot be parsed or fails to evaluate
	 */
	public Map<Set<Value>, ComplexProvenance> evaluate(String sparqlQuery) {
		
		// A null query yields null rather than an empty map.
		if (sparqlQuery == null) {
			return null;
		}
		
		Map<Set<Value>, ComplexProvenance> result = new HashMap<Set<Value>, ComplexProvenance>();
				
		
		Query provQuery = null;
		try {
			provQuery = SPARQLParser.parse(new StringReader(sparqlQuery));
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		
		//Visit the query to retrieve the associated provenance expression
		ProvenanceVisitor pv = new ProvenanceVisitor();
		
		((Node) provQuery).jjtAccept(pv);
		
		//Augment the query with the required variables and remove the provenance specific part
		AugmentVisitor av = new AugmentVisitor();
		
		// Only the augmented query is sent to Sesame; the original text is parsed just to extract
		// the provenance expression.
		String provQueryStr = av.augmentQuery(sparqlQuery);
		
		List<String> provVars = Arrays.asList(av.getUsedVars());
		
		try{
			//Evaluate the converted query
			connection = dataRepository.getConnection();

			
			TupleQuery compiledQuery = connection.prepareTupleQuery(QueryLanguage.SPARQL, provQueryStr);
			
			TupleQueryResult results = compiledQuery.evaluate();
			
			//Map from the tuples in the query results to their associated provenance
			HashMap<BindingSet, ComplexProvenance> bindings = new HashMap<BindingSet, ComplexProvenance>();
			
			
			// The map removes duplicate tuples through BindingSet equality; the provenance values
			// stay null until the evaluation loop below.
			while(results.hasNext()){
	            BindingSet tuple = results.next();
	           if (!bindings.containsKey(tuple))
	        	   bindings.put(tuple, null);
	        } 
			results.close();
			
			
		    //Map from the URIs of the bound graphs to their provenance
			HashMap<String, ComplexProvenance> graphURI2Prov = new HashMap<String, ComplexProvenance>();
			
			Set<String> boundedVars = new HashSet<String>();
			
			//Initialise provenance for bound provenance variables
			for (BindingSet atuple : bindings.keySet()) {
				
				// The set is shared across iterations, so it must be cleared before each tuple.
				boundedVars.clear();
				boundedVars.addAll(atuple.getBindingNames());
				
				//Extract only bound provenance variables
				boundedVars.retainAll(provVars);
				
				for (String pv1 : boundedVars) {
					
					//Initialise provenance
					graphURI2Prov.put(atuple.getBinding(pv1).getValue().toString(), new ComplexProvenance(new ArrayList(), new ArrayList(), new HashSet(), new HashSet()));
					
				}
			}
			
			
			//Map from provenance URIs to the URIs of the graphs they describe
			Map<String, String> provUri2graphUri = new HashMap<String, String>();
			
			//Obtain the provenance URI of each of the bound graphs
			
			for (String graphURI : graphURI2Prov.keySet()) {
				
				// Only explicit statements are read, because includeInferred is false.
				List<Statement> statementsReif = connection.getStatements(dataRepository.getValueFactory().createURI(graphURI),dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#has_Provenance"),null,false).asList();
						
					
					//Only the first provenance statement is used
					if (statementsReif.size() > 0) {
						// Keyed by provenance URI, so graphs sharing one provenance URI keep only
						// the graph seen last.
						provUri2graphUri.put(statementsReif.get(0).getObject().toString(), graphURI);
				    }
						
				
				
			}
			
			//Obtain complex provenance for each of the bound graphs
			for (String p : provUri2graphUri.keySet()) {
				
				List<Statement> statements = connection.getStatements(dataRepository.getValueFactory().createURI(p), null, null, false).asList();
                for (Statement quadruple : statements) {
                	// Creates an empty provenance entry for any graph without one.
                	if (!graphURI2Prov.containsKey(provUri2graphUri.get(p))) {
                		ComplexProvenance prov = new ComplexProvenance(new ArrayList(), new ArrayList(), new HashSet(), new HashSet());
                		graphURI2Prov.put(provUri2graphUri.get(p), prov);
                	}
                	ComplexProvenance prov = graphURI2Prov.get(provUri2graphUri.get(p));
                	
                	// The lowercasing has no effect on matching, since each comparison below
                	// already ignores case.
                	String s = quadruple.getPredicate().toString().toLowerCase();
                	
					if(s.equalsIgnoreCase("http://www.x-media.org/ontologies/metaknow#agent")) {
						
						prov.getComplexAgent().add(dataRepository.getValueFactory().createURI(quadruple.getObject().toString()));
					    
					    
					}else if (s.equalsIgnoreCase("http://www.x-media.org/ontologies/metaknow#confidence_degree")){
						
						// Any literal whose label is a number is read, typed or plain, from any store.
						prov.getComplexConfidenceDegree().add(((Literal) quadruple.getObject()).doubleValue());
					    
					}else if (s.equalsIgnoreCase("http://www.x-media.org/ontologies/metaknow#creation_time")){
						//Creation time is not taken into account
						
					}else if (s.equalsIgnoreCase("http://www.x-media.org/ontologies/metaknow#source")){
						
						prov.getComplexSource().add(dataRepository.getValueFactory().createURI(quadruple.getObject().toString()));
					    
					}
					
					
				
				
                  }
			}
			
			
			HashMap<String, ComplexProvenance> provVars2ProvPerBinding = new HashMap<String, ComplexProvenance>();
			
			//Perform provenance evaluation for each binding  and associate binding with provenance
			for (BindingSet aTuple : bindings.keySet()) {
		
				 boundedVars.clear();
				 boundedVars.addAll(aTuple.getBindingNames());
				 
				 //Extract only bound provenance variables
				 boundedVars.retainAll(provVars);
				 
				 // Cleared per binding so provenance from the previous tuple does not leak into
				 // this one.
				 provVars2ProvPerBinding.clear();
				 
			    //Obtain the provenance of each variable in the current binding
				for (String provVar : boundedVars) {
					
					
					String value = aTuple.getBinding(provVar).getValue().toString();
					ComplexProvenance complex = graphURI2Prov.get(value);
					
					provVars2ProvPerBinding.put(provVar,complex);
					
					
					
				}
				
				// Every binding uses the same formula; only the variable-to-provenance map
				// differs.
				Formula f1 = pv.getProvenance().getProvenanceFormula();
				
				
				formula = f1.toString();
				
			
				// Replacing a value for an existing key does not change the map's structure, so
				// iterating keySet() stays valid.
				bindings.put(aTuple, f1.getProvenance(provVars2ProvPerBinding));
				
			    
			
			
			
			}
		
			     
			//Annotate the bindings of the crisp query results with their corresponding provenance
			for (BindingSet aTuple : bindings.keySet()) {
				
				// Tuples whose non-provenance values form equal sets map to one key, and the later
				// tuple replaces the earlier one.
				Set<Value> set = new HashSet<Value>();
				
				boundedVars.clear();
				boundedVars.addAll(aTuple.getBindingNames());
				 
				//Keep only non-provenance variables as the provenance of the other ones has been discovered previously
				boundedVars.removeAll(provVars);
				for (String variable : boundedVars) {
					set.add(aTuple.getValue(variable));
				}
				
			     
				result.put(set, bindings.get(aTuple));
				
				
			}
			
			
			
		
			}
			
		catch(RepositoryException e)
		{
			// Errors are printed and null is returned, so a failure is not taken for an empty answer.
			System.out.println(e);
			return null;
		}
		catch(MalformedQueryException e)
		{
			System.out.println(e);
			return null;
		} 
		catch(QueryEvaluationException e)
		{
			System.out.println(e);
			return null;
		}
		catch(Exception e)
		{
			System.out.println(e);
			return null;
		} finally {
			// Failures while closing the connection are ignored.
			if (connection!=null) {
            try {
              connection.close();
            } catch (RepositoryException e) {
             
            }
		}
	}
	
	return result;
}
	
	/**
	 * Expects space-separated tokens: month name at index 1, day at 2, hh:mm:ss at 3, and the year
	 * in the first four characters of index 5.
	 */
	private Date parseDate(String s){
		// The zone is always CET; the zone token in the string is not read.
		TimeZone tz = TimeZone.getTimeZone("CET");
		String[] strings = s.split(" ");
		
		//Time parts
		String[] time = strings[3].split(":");
		
		Date date;
		
		
		int month = 0;
		
		String monthString = strings[1];
		
		if (monthString.equalsIgnoreCase("feb")) { month = 1;}
		else if (monthString.equalsIgnoreCase("mar")) { month = 2;}
		else if (monthString.equalsIgnoreCase("apr")) { month = 3;}
		else if (monthString.equalsIgnoreCase("may")) { month = 4;}
		else if (monthString.equalsIgnoreCase("jun")) { month = 5;}
		else if (monthString.equalsIgnoreCase("jul")) { month = 6;}
		else if (monthString.equalsIgnoreCase("aug")) { month = 7;}
		else if (monthString.equalsIgnoreCase("sep")) { month = 8;}
		else if (monthString.equalsIgnoreCase("oct")) { month = 9;}
		else if (monthString.equalsIgnoreCase("nov")) { month = 10;}
		else if (monthString.equalsIgnoreCase("dec")) { month = 11;}
		
		
		
		
		Calendar c = new GregorianCalendar(tz);
		
		// Non-numeric fields throw NumberFormatException, and fewer than six tokens throw
		// ArrayIndexOutOfBoundsException.
		c.set(Integer.parseInt(strings[5].substring(0, 4)),month,Integer.parseInt(strings[2]),Integer.parseInt(time[0]),Integer.parseInt(time[1]),Integer.parseInt(time[2]));
		
		date = c.getTime();

		return date;
		
	}
}
