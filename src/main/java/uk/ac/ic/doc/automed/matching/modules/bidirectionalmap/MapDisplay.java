package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jsom.Map;
import jsom.algorithm.parameters.DotProductDoubleMetric;
import jsom.algorithm.parameters.Metric;
import jsom.data.DoublePattern;
import jsom.data.Pattern;

import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

/**
 * MapDisplay takes the result of the clustering process carried out by JSomClusterer and returns them as a Cluster list.
 * 
 */
public class MapDisplay {

	private double _xmcmax = 0.0;
	private double _ymcmax = 0.0;
	private Map _map = null;
	private Vectors _data = null;
	private java.util.Map _projected = null;
	private java.util.Map _nodeLabels = null;

	/**
	 * MapDisplay constructor projects the data onto the map.
	 * The largest x and y values of the map model are determined and
	 * each data pattern is assigned to the node it is closest to.
	 *
	 * @param map the map
	 * @param data the vector representation of the data set.
	 */
	public MapDisplay(Map map, Vectors data) {
	
		// The node index carries over between data patterns, but it is always reassigned because
		// any finite dot product beats -Double.MAX_VALUE.
		double[] ij = null;
		double max = 0.0;
		Metric metric = DotProductDoubleMetric.getInstance();
		double dot = 0.0;
		int node = 0;
		Set patterns = null;
		
		if (map == null)
			throw new NullPointerException("map was null");
		if (data == null)
			throw new NullPointerException("data was null");

		_map = map;
		_data = data;

		// First determine the largest x and y values for the map model
		for (int j = 0; j < _map.count(); j++) {
			ij = (((DoublePattern)_map.getNode(j).getPattern()).pattern);
			if (ij[0] > _xmcmax)
				_xmcmax = ij[0];
			if (ij[1] > _ymcmax)
				_ymcmax = ij[1];
		}

		_projected = new HashMap(_map.count());

		// Now project data patterns to find model node they are closest to.
		for (int d = 0; d < _data.count(); d++) {
			Pattern pattern = _data.get(d);
			// The largest dot product wins, so ties keep the lowest node index.
			max = -Double.MAX_VALUE;
			for (int n = 0; n < _map.count(); n++) {
				dot = metric.compare(pattern, _map.getModel(n).getPattern());
				if (dot > max) {
					max = dot;
					node = n;
				}
			}

			// The map only holds nodes that received a pattern, so nodes with nothing projected
			// onto them give no cluster.
			patterns = (Set)_projected.get(_map.getNode(node));
			if (patterns == null) {
				patterns = new HashSet();
				_projected.put(_map.getNode(node), patterns);
			}
			patterns.add(pattern);
		}
	}
	
	/**
	 * Displays contents of map as a String.
	 *
	 */
	public void print() {
		Set patterns = null;
		
		for (Iterator iter = _projected.values().iterator(); iter.hasNext(); ) {
			patterns = (Set)iter.next();
			System.out.println(patterns);
		}
	}
	
	/**
	 * Returns the contents of the map as an array of clusters
	 * 
	 * @return an array of clusters
	 */
	public Cluster[] createClusters() {
		// Each entry holds a non-empty set, so elements[0] exists; the patterns must be
		// ElementVectorRepresentations or the cast fails.
		Collection values = this._projected.values();
		Iterator iter = values.iterator();
		Cluster[] clusters  = new Cluster[values.size()];
		int counter = 0;
		while(iter.hasNext()) {
			Set s = (Set) iter.next();
			Object[] elements = s.toArray();
			int size = elements.length;
			int dim = ((DoublePattern)elements[0]).pattern.length;
			clusters[counter] = new Cluster();
			for(int i = 0; i < size; i++) {
				ElementVectorRepresentation evr = (ElementVectorRepresentation)elements[i];
				clusters[counter].addElement(evr);
			}
			counter++;
		}
		return clusters;
	}
	
	/**
	 * Returns the contents of the map as a HashMap.
	 * 
	 * @return contents of map.
	 */
	public java.util.Map getProjected() {
		return this._projected;
	}

	/**
	 * Sets the labels for the nodes.
	 *
	 * @param map a map of node labels.
	 */
	public void setNodeLabels(java.util.Map map) {
		this._nodeLabels = map;
	}
}
