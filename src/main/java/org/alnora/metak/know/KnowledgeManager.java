package org.alnora.metak.know;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.openrdf.OpenRDFException;
import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.Value;
import org.openrdf.model.impl.ContextStatementImpl;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.RepositoryResult;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.RDFHandlerException;
import org.openrdf.rio.trix.TriXWriter;
import org.openrdf.sail.memory.MemoryStore;

public class KnowledgeManager {
	private static final String GRAPH = "http://www.x-media-project.org/ontologies/someGraph#";
	private static final String PROV_GRAPH = "http://www.metaknowledge.semanticweb.org#";
	/**
	 * Fixed when the class loads, so every creation_time written by addMetaknowledge(String) has
	 * the same Date.toString text.
	 */
	private static final Date TEST_DATE = new Date();
	private static final String AGENT = "http://www.x-media-project.com/ex#agent";
	private static final String SOURCE = "http://www.x-media-project.com/ex#source";
	
	private static final String XM_REIFICATION = "http://www.x-media-project.org/ontologies/reification#statement_akt";
	private static final String XM_PROV_OBJ = "http://www.x-media-project.org/ontologies/provenance#akt";
	private static final String XM_HAS_PROV = "http://www.x-media.org/ontologies/metaknow#has_Provenance";
	
	/**
	 * The repository that holds the data.
	 */
	private Repository dataRepository;
	private RepositoryConnection connection;	
	
	
	/**
	 * Use the given <code>Repository</code> to store the data, or a blank in-memory one if none is given.
	 */ 
	public KnowledgeManager(Repository dataRepository){
		// Without a repository a fresh in-memory store is created and initialized here.
		if (dataRepository==null)
	        try
	        {
	            this.dataRepository = new SailRepository(new MemoryStore());
	            this.dataRepository.initialize();
	        }
	        catch (OpenRDFException e)
	        {
	        }
		else
			this.dataRepository=dataRepository;

	}
	
	/**
	 * Get the data repository.
	 * @return the repository.
	 */ 	
	public Repository getDataRepository(){
		return dataRepository;
	}
	
	/**
	 * This method is used to add the given ontology to the repository.
	 * 
	 * @param file the ontology file that should be added to the repository.
	 */ 
	public void addOntology(File file) {
		try {
			// This is the only place the shared connection is assigned. store, addMetaknowledge,
			// getGraphs, the getters and createXMediaData all use it and need this call first. It
			// stays open until closeConnection or the next call, which closes it first.
			if (connection != null) {
				connection.close();
			}
			connection = dataRepository.getConnection();
				try {
					
					// Formats are tried in the order Turtle, RDF/XML, TriX, N3, N-Triples, TriG,
					// and the first that parses wins. The file path is used as the base URI.
					connection.add(file, file.getPath(), RDFFormat.TURTLE);
					connection.commit();
				}
				catch (Exception e) {

					try {
						
						connection.add(file, file.getPath(), RDFFormat.RDFXML);
						connection.commit();
					}
					catch (Exception e1) {

						try {
							
							connection.add(file, file.getPath(), RDFFormat.TRIX);
							connection.commit();
						}
						catch (Exception e2) {

							try {
								
								connection.add(file, file.getPath(), RDFFormat.N3);
								connection.commit();
							}
							catch (Exception e3) {

								try {
									
									connection.add(file, file.getPath(), RDFFormat.NTRIPLES);
									connection.commit();
								}
								catch (Exception e4) {
									try {

										connection.add(file, file.getPath(), RDFFormat.TRIG);
										connection.commit();
										
									}
									catch (Exception e5) {
										// The file is skipped after all six formats fail.
										System.out.println("File not found or system is not able to read it");
									}
								}
							}
						}
					}
				}
			
		} catch (RepositoryException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * This method is used to add the given ontologies to the repository.
	 * 
	 * @param files the ontology files that should be added to the repository.
	 */ 
	public void addOntologies(File[] files) {
		try {
			// This local connection shadows the field, so files loaded here do not set up the
			// connection the other methods use.
			RepositoryConnection connection = dataRepository.getConnection();
			
			// All files share one fixed base URI, so relative URIs resolve the same way in each of
			// them.
			String baseURI = "http://example.org/example/local";
			
			for (int i = 0; i< files.length; i++) {
				try {
					
					connection.add(files[i].toURI().toURL(), baseURI, RDFFormat.TURTLE);
					connection.commit();
				}
				catch (Exception e) {

					try {
						
						connection.add(files[i].toURI().toURL(), baseURI, RDFFormat.RDFXML);
						connection.commit();
					}
					catch (Exception e1) {

						try {
							
							connection.add(files[i].toURI().toURL(), baseURI, RDFFormat.TRIX);
							connection.commit();
						}
						catch (Exception e2) {

							try {
								
								connection.add(files[i].toURI().toURL(), baseURI, RDFFormat.N3);
								connection.commit();
							}
							catch (Exception e3) {

								try {
									
									connection.add(files[i].toURI().toURL(), baseURI, RDFFormat.NTRIPLES);
									connection.commit();
								}
								catch (Exception e4) {
									
									try {
										
										connection.add(files[i].toURI().toURL(), baseURI, RDFFormat.TRIG);
										connection.commit();
									}
									catch (Exception e5) {
										// Only the last failure is reported. The loop then
										// continues with the next file.
										e5.printStackTrace();
									}							
								}	
							}								
						}							
					}	
				}
			}
					
			// This is reached only if no RepositoryException escaped the loop.
			connection.close();		
		} catch (RepositoryException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Close the current connection with the repository.
	 */
	public void closeConnection() {
			try {
				// After closing, the methods that use the shared connection need a new addOntology
				// call before they can run.
				connection.close();
			} catch (RepositoryException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Method to serialize a TriX file from the currently opened connection.
	 * 
	 * @param file the file  to write the knowledge to.
	 * @return <code>true<code> if the operation was a success, <code>false<code> otherwise.
	 */ 
	public Boolean store(String file){
		
		FileOutputStream outstr = null;
		
		try {
			outstr = new FileOutputStream(file);
		
			OutputStreamWriter outstrR = new OutputStreamWriter(outstr,"UTF-8");
			// Every statement in the connection, across all contexts, is written as TriX.
			connection.export(new TriXWriter(outstrR));		
			outstrR.close();
		
			
		} catch (IOException e) {
			e.printStackTrace();
			return Boolean.FALSE;
		} catch (RepositoryException e) {
			e.printStackTrace();
			return Boolean.FALSE;
		} catch (RDFHandlerException e) {
			e.printStackTrace();
			return Boolean.FALSE;
		} finally {
			// The file is closed also when the export fails.
			try {
				if (outstr != null) outstr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The result is true whenever the export and the closing of the file returned without an
		// exception.
		return Boolean.TRUE;
	}
	
	/**
	 * Add new metaknowledge information to the data of the currently opened connection.
	 * 
	 * @param uri the unique identification for the context statement that holds the additional information.
	 * @return <code>true<code> if the operation was a success, <code>false<code> otherwise.
	 */ 
	public Boolean addMetaknowledge(String uri){
				
		Resource graphResource;
		
		try {
				// extract data for each triple and associate it to a named graph object 					
					
					List<Statement> st=connection.getStatements(null , null, null, false).asList();
					
					// The statement list was read in full before this loop, so the provenance and
					// graph copies added inside the loop are not iterated themselves.
					int i = 0;
					int graphSize=1;
					graphResource = null;
					
					// With graphSize 1 the first test holds for every i, so each statement gets
					// its own named graph and provenance block. A graphSize of n would group n
					// consecutive statements under one graph.
					for (Statement s : st) {
						if (i % graphSize == 0 || i==st.size()) {
							// Each graph is numbered by the statement's position. For example, uri
							// "doc" and i 3 give graph GRAPH + "doc_3", context PROV_GRAPH +
							// "doc_3" and agent AGENT + "3".
							graphResource = dataRepository.getValueFactory().createURI(GRAPH + uri + "_" + i);
							
							// The provenance triples go into a context of their own, named in
							// parallel with the data graph.
							Resource provGraphResource = dataRepository.getValueFactory().createURI(PROV_GRAPH + uri + "_" + i);
							
							Statement aSt = new ContextStatementImpl(
									graphResource,
									dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#agent"),
									dataRepository.getValueFactory().createURI(AGENT + i),
									provGraphResource);
							connection.add(aSt);
								
							aSt = new ContextStatementImpl(
									graphResource,
									dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#source"),
									dataRepository.getValueFactory().createURI(SOURCE + i),
									provGraphResource);
							connection.add(aSt);
							
							aSt = new ContextStatementImpl(
									graphResource,
									dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#confidence_degree"),
									dataRepository.getValueFactory().createLiteral(0.7),
									provGraphResource);
							connection.add(aSt);						
							
							aSt = new ContextStatementImpl(
									graphResource,
									dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#creation_time"),
									dataRepository.getValueFactory().createLiteral(TEST_DATE.toString()),
									provGraphResource);
							connection.add(aSt);
						}
						
						// The triple is copied into the named graph and also stays in its existing
						// context, so the store ends up holding it twice.
						connection.add(s, graphResource);
						i++;
					}
				
				
				// commit all the changes to the repository
				connection.commit();
	
			
		} catch (RepositoryException e) {
			e.printStackTrace();
			return Boolean.FALSE;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
		
		return Boolean.TRUE;
		
	}
	
	/**
	 * Add new metaknowledge information to the data of the currently opened connection.
	 * 
	 * @param st the statement that the additional information will be attached to.
	 * @param uri the unique identification for the context statement that holds the additional information.
	 * @param agent the agent of the information.
	 * @param source the source of the information.
	 * @param confidence the confidence index of the statement.
	 * @param date the creation date stamp of the statement.
	 * 
	 * @return the triples of the named graph added.
	 */ 
	public List<Statement> addMetaknowledge(Statement st, String uri,String agent, String source, String confidence, String date){

				
		try {
			Resource provGraphResource=null;
			Resource graphResource=null;
			
			Statement aSt=null;
			
					// Graph names come only from uri, so calls that reuse a uri add to the same
					// graph.
					graphResource=dataRepository.getValueFactory().createURI(GRAPH+uri);
					
					provGraphResource= dataRepository.getValueFactory().createURI(PROV_GRAPH+uri);
					
					// Only the non-null values are written, so any subset of agent, source,
					// confidence and date may be given.
					if (agent!=null) {
						aSt = new ContextStatementImpl(
								graphResource,
								dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#agent"),
								dataRepository.getValueFactory().createURI(agent),
								provGraphResource);
						connection.add(aSt);
					}
						
					if (source!=null) {
						aSt = new ContextStatementImpl(
								graphResource,
								dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#source"),
								dataRepository.getValueFactory().createURI(source),
								provGraphResource);
						connection.add(aSt);
					}
						
					if (confidence!=null) {
						aSt = new ContextStatementImpl(
								graphResource,
								dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#confidence_degree"),
								dataRepository.getValueFactory().createLiteral(confidence),
								provGraphResource);
						connection.add(aSt);
					}
						
					if (date!=null) {
						aSt = new ContextStatementImpl(
								graphResource,
								dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#creation_time"),
								dataRepository.getValueFactory().createLiteral(date),
								provGraphResource);
						connection.add(aSt);
					}
						
					connection.add(st,graphResource);
					connection.commit();

					// This matches by subject, so the result holds the triples whose subject is
					// the graph resource, such as the provenance triples in any context. The
					// attached statement is found only through its context.
					return connection.getStatements(graphResource , null, null, false).asList();
								
		} catch (RepositoryException e) {
			e.printStackTrace();
			return null;
		}

		
	}


	
	/**
	 * Return the graphs/named graphs of the repository.
	 * 
	 * @return the graph objects.
	 */ 
	public RepositoryResult<Resource> getGraphs(){
		try {
			return connection.getContextIDs();
		} catch (RepositoryException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Get the statements of a specific graph in TriX format.
	 * 
	 * @param graph the graph object whose statements are exported.
	 * 
	 * @return a string in TriX format with the statements of the graph.
	 */ 
	public String getRDFGraphStatements(Resource graph){		
		try {
	
			ByteArrayOutputStream bout=new ByteArrayOutputStream();
			
			OutputStreamWriter outstrR = new OutputStreamWriter(bout,"UTF-8");						
			
			// This exports only the statements in the given context, including inferred ones.
			connection.exportStatements(null, null, null, true, new TriXWriter(outstrR), graph);	
			return bout.toString("UTF-8");
			
		} catch (RepositoryException e) {
			e.printStackTrace();
		} catch (RDFHandlerException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Handy function to recover all the statements in the repository.
	 * 
	 * @return an iterator for the statements.
	 */ 
	public Iterator<Statement> getStatements(){
		try {
			// The results are read into a list first, so the returned iterator stays usable after
			// the repository result is gone. Inferred statements are left out.
			return connection.getStatements(null, null, null, false).asList().iterator();
		} catch (RepositoryException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Handy function to recover the statements in the repository that match the given subject, predicate and object.
	 * 
	 * @return an iterator for the statements.
	 */ 
	public Iterator<Statement> getStatements(Resource sub, URI pred, Value ob ){
		try {
			return connection.getStatements(sub, pred, ob, false).asList().iterator();
		} catch (RepositoryException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public URI getURI(String uri){
		
		// URIs and literals come from the connection's repository, so a connection must be open.
		return connection.getRepository().getValueFactory().createURI(uri);
		
	}
	
	public Literal getLiteral(String uri){
		
		return connection.getRepository().getValueFactory().createLiteral(uri);
		
	}
	
	/**
	 * Method to create new X-Media provenance metaknowledge for every statement of the currently opened connection. 
	 */ 
	public void createXMediaData(){
		
		Resource graphResource;
		
		Calendar cal=Calendar.getInstance();
		// Creation times start five years before now and advance one hour per graph, so the graph
		// for i 2 is stamped now minus five years plus three hours.
		cal.add(Calendar.YEAR, -5);
		
		int graphSize=1;
		
		
		try {
					
					// The list is read before any additions so the loop only walks the statements
					// that existed when the call began.
					List<Statement> st=connection.getStatements(null , null, null, false).asList();
					
					int i = 0;
					graphResource = null;
					
					for (Statement s : st) {
						if (i % graphSize == 0 || i==st.size()) {
							graphResource=dataRepository.getValueFactory().createURI(XM_REIFICATION+"_"+i);
							
							// A null context puts the provenance triples in the default graph
							// rather than in a provenance graph.
							Resource provGraphResource=null;
							
							Resource XMprovenanceResource=dataRepository.getValueFactory().createURI(XM_PROV_OBJ+"_"+i);
							
							Statement aSt = new ContextStatementImpl(
									graphResource,
									dataRepository.getValueFactory().createURI(XM_HAS_PROV),
									XMprovenanceResource,
									provGraphResource);
							connection.add(aSt);
								
							aSt = new ContextStatementImpl(
									XMprovenanceResource,
									dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#agent"),
									dataRepository.getValueFactory().createURI(AGENT + (i / 100)),
									provGraphResource);
							connection.add(aSt);							
								
							aSt = new ContextStatementImpl(
									XMprovenanceResource,
									dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#source"),
									dataRepository.getValueFactory().createURI(SOURCE + (i / 40)),
									provGraphResource);
							connection.add(aSt);
							
							aSt = new ContextStatementImpl(
									XMprovenanceResource,
									dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#confidence_degree"),
									dataRepository.getValueFactory().createLiteral((float) Math.random()),
									provGraphResource);
							connection.add(aSt);						
							
							cal.add(Calendar.HOUR, 1);
							
							aSt = new ContextStatementImpl(
									XMprovenanceResource,
									dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#creation_time"),
									dataRepository.getValueFactory().createLiteral(cal.getTime().toString()),
									provGraphResource);
								
							connection.add(aSt);
						}
						
						connection.add(s, graphResource);
						i++;
					}
				
					
				
				// commit all the changes to the repository
				connection.commit();
	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	
	/**
	 * 	
	 * Method to create new X-Media provenance metaknowledge for the given statement. 
	 * 
	 * @param st the statement that the additional information will be attached to.
	 * @param agent the agent of the information.
	 * @param source the source of the information.
	 * @param confidence the confidence index of the statement.
	 * @param date the creation date stamp of the statement.
	 */ 
	public void createXMediaData(Statement st,String agent, String source,String confidence, String date){
		
		Resource graphResource;
		
		try {			
							
							// The URIs have no suffix, so repeated calls attach every statement
							// and provenance entry to the same two resources.
							graphResource=dataRepository.getValueFactory().createURI(XM_REIFICATION);
							
							Resource provGraphResource=null;
							
							Resource XMprovenanceResource=dataRepository.getValueFactory().createURI(XM_PROV_OBJ);
							
							Statement aSt = new ContextStatementImpl(
									graphResource,
									dataRepository.getValueFactory().createURI(XM_HAS_PROV),
									XMprovenanceResource,
									provGraphResource);
							connection.add(aSt);
								
							if (agent!=null) {
								aSt = new ContextStatementImpl(
										XMprovenanceResource,
										dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#agent"),
										dataRepository.getValueFactory().createURI(agent),
										provGraphResource);
								connection.add(aSt);
							}
								
							if (source!=null) {
								aSt = new ContextStatementImpl(
										XMprovenanceResource,
										dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#source"),
										dataRepository.getValueFactory().createURI(source),
										provGraphResource);
								connection.add(aSt);
							}
							
							if (confidence!=null) {
								aSt = new ContextStatementImpl(
										XMprovenanceResource,
										dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#confidence_degree"),
										dataRepository.getValueFactory().createLiteral(confidence),
										provGraphResource);
								connection.add(aSt);
							}
								
							if (date!=null) {
								aSt = new ContextStatementImpl(
										XMprovenanceResource,
										dataRepository.getValueFactory().createURI("http://www.x-media.org/ontologies/metaknow#creation_time"),
										dataRepository.getValueFactory().createLiteral(date),
										provGraphResource);
									
								connection.add(aSt);
							}					
						
					connection.add(st, graphResource);						

					connection.commit();
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	
}
