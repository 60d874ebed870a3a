package org.alnora.metak.prov;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.openrdf.model.URI;

/**
 * The provenance of an answer: the confidence degrees and creation times of the statements it
 * came from, and their agents and sources.
 */
public class ComplexProvenance {

	private List<Double> complexConfidenceDegree;
	private List<Date> complexCreationTime;
	private Set<URI> complexAgent;
	private Set<URI> complexSource;

	public ComplexProvenance(List<Double> confidenceDegrees, List<Date> creationTimes, Set<URI> agents, Set<URI> sources) {
		complexConfidenceDegree = confidenceDegrees;
		complexCreationTime = creationTimes;
		complexAgent = agents;
		complexSource = sources;
	}

	public List<Double> getComplexConfidenceDegree() {
		return complexConfidenceDegree;
	}

	public List<Date> getComplexCreationTime() {
		return complexCreationTime;
	}

	public Set<URI> getComplexAgent() {
		return complexAgent;
	}

	public Set<URI> getComplexSource() {
		return complexSource;
	}

	public String toString() {
		return "[agents: " + complexAgent + ", sources: " + complexSource + ", confidence degrees: " + complexConfidenceDegree + "]";
	}
}
