package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import jsom.BasicMap;
import jsom.Map;
import jsom.algorithm.Algorithm;
import jsom.algorithm.FlowAlgorithm;
import jsom.algorithm.parameters.BasicPatternSelector;
import jsom.algorithm.parameters.DotProductDoubleMetric;
import jsom.algorithm.parameters.ExponentialLearningRate;
import jsom.algorithm.parameters.FlowDoubleModelUpdater;
import jsom.algorithm.parameters.FlowParameters;
import jsom.algorithm.parameters.GaussianDoubleNeighborhood;
import jsom.data.AdjacentIntegerData;
import jsom.data.DoublePattern;
import jsom.data.LatticeDoubleData;
import jsom.data.RandomDoubleData;

import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

/**
 * JSomClusterer takes a series of schema element vectors and clusters them into groups
 * using self-organising maps.
 * 
 */
public class JSomClusterer extends Clusterer {

	// size of map to organise element vectors in
	private int rows = 40;
	/**
	 * The 40 × 40 grid gives 1600 nodes, and every node is compared to every vector when clusters
	 * are projected.
	 */
	private int columns = 40;
	
	/**
	 * Constructor method for a clusterer with no elements yet.
	 * 
	 * @param patternSize the length of instance vectors for the information sources being clustered. 
	 */
	public JSomClusterer(int patternSize) {
		this.patternSize = patternSize;
	}
	
	/**
	 * Constructor method adding the ElementVectorRepresentations to be clustered.
	 * 
	 * @param elements an array of ElementVectorRepresentations containing the information sources being clustered.
	 */
	public JSomClusterer(ElementVectorRepresentation[] elements) {
		this.addElements(elements);
		// Throws on an empty array, since the pattern size is taken from the first element.
		this.patternSize = elements[0].getSize();
	}
	
	// Runs SOM algorithm and sets clusters variable
	public void createClusters() {
		Vectors vectors = new Vectors(getElements());
		
		// The map is randomly initialised, so repeated runs can give different clusters.
		Map map = clusterArrays(vectors);
		
		clusters = new MapDisplay(map, vectors).createClusters();
	}
	
	// clusters element vectors using the JSOM clustering algorithms
	private Map clusterArrays(Vectors vectors) {
		// number of training cycles
		int iterations = 10000;
		// learning rate
		double rate = 0.9999;
		// The learning rate decays exponentially from rate toward cutoff over the given number of
		// training cycles.
		double cutoff = 0.0001;
		// length of the element vectors
		int patternSize = ((DoublePattern)vectors.get(0)).pattern.length;

		LatticeDoubleData lattice = new LatticeDoubleData(this.rows,this.columns);
		AdjacentIntegerData neighb = new AdjacentIntegerData(this.rows,this.columns);
		
		RandomDoubleData initializer = new RandomDoubleData(this.rows, this.columns, patternSize);
		
		Map map = new BasicMap(lattice, initializer, neighb);

		DotProductDoubleMetric metric = DotProductDoubleMetric.getInstance();
		FlowDoubleModelUpdater updater = FlowDoubleModelUpdater.getInstance();
		GaussianDoubleNeighborhood nhood =
			GaussianDoubleNeighborhood.getInstance(
				ExponentialLearningRate.getInstance(rate, cutoff, iterations));
		BasicPatternSelector selector = BasicPatternSelector.getInstance();
		
		FlowParameters params = 
			new FlowParameters(
				iterations, 
				metric, 
				updater, 
				nhood, 
				selector);

		Algorithm algorithm = new FlowAlgorithm(vectors, map, params);

		// run the algorithm
		algorithm.start();
		
		return map;
	}

}
