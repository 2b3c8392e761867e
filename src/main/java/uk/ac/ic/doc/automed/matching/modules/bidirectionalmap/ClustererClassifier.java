package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import java.util.ArrayList;
import java.util.Hashtable;

import uk.ac.ic.doc.automed.matching.SchemaElementPair;
import uk.ac.ic.doc.automed.matching.Util;
import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

/**
 * This class contains two static methods which can be used to 
 * classify some new previously not clusterized elements.
 */
public class ClustererClassifier
{
	/**
	 * This method finds the the similarity between
	 * a vector of patterns and a vector of queries, using the normalised 
	 * Euclidean distance.
	 * A query is put in relation with the schema elements within 
	 * the classes, all with the same similarity degree.
	 *
	 * @param	patternList	the source patterns
	 * @param	queryList	the new patterns to classify
	 * @return	the similarity degrees between the schema elements of
	 * 			of the clusters and the new patterns to classify
	 */
	public static Hashtable getAbsoluteDegrees(ArrayList patternList, 
		ArrayList queryList)
	{
		// Returns null, not an empty table, when either list is null or empty.
		if (patternList == null || patternList.size() <=0 || 
			queryList == null || queryList.size() <= 0)
		{
			return null;
		}
		
		ElementVectorRepresentation[] patterns = 
			(ElementVectorRepresentation[]) 
			patternList.toArray(new ElementVectorRepresentation[0]);
		ElementVectorRepresentation[] queries = 
			(ElementVectorRepresentation[]) 
			queryList.toArray(new ElementVectorRepresentation[0]);

		// Both lists must hold ElementVectorRepresentation objects. Only the patterns are
		// clustered; the queries are classified against the resulting clusters.
		Util.printDate("Clustering...");
		Clusterer clusterer =
			new JSomClusterer(patterns);

		clusterer.createClusters();
		Util.printDate("Finished Clustering.");

		Cluster[] clusters = clusterer.getClusters();
		// Prints each cluster vector and its members.
		for (int i=0; i<clusters.length; i++)
		{
			ElementVectorRepresentation[] elems = clusters[i].getElements();
			System.out.println(clusters[i]);
			for(int j=0; j<elems.length; j++)
			{
				System.out.println("\t"+elems[j]);
			}
		}

		Hashtable degrees = new Hashtable();
		// If every component lies in [0,1], the largest distance between two vectors of size n is
		// sqrt(n). For example, n = 4 gives 2.
		Classifier classifier =
			new AbsoluteEuclideanClassifier(clusters, 
				Math.sqrt(clusterer.getPatternSize()));
		for(int i=0; i<queries.length; i++)
		{
			SimilarCluster[] similarity = classifier.classify(queries[i]);
			for(int j=0; j<similarity.length; j++)
			{
				// Every member of a cluster gets that cluster's degree with the query.
				ElementVectorRepresentation[] k = similarity[j].getElements(); 
				for(int l=0; l<k.length; l++)
				{
					// Keys are (pattern element, query element), in that order. An equal key put
					// later overwrites the earlier degree.
					degrees.put
					(
						new SchemaElementPair(k[l].getElement(), 
							queries[i].getElement()),
						new Double(similarity[j].getSimilarityDegree())
					);
				}
			}
		}
		return degrees;
	}

	/**
	 * This method finds the the similarity between
	 * a vector of patterns and a vector of queries, using the normalised 
	 * Euclidean distance.
	 * A query is put in relation with the schema elements within 
	 * the classes, all with the same similarity degree.
	 *
	 * @param	patternList	the source patterns
	 * @param	queryList	the new patterns to classify
	 * @return	the similarity degrees between the schema elements of
	 * 			of the clusters and the new patterns to classify
	 */
	public static Hashtable getRelativeDegrees(ArrayList patternList, 
		ArrayList queryList)
	{
		// Same as getAbsoluteDegrees, but degrees come from RelativeEuclideanClassifier, which
		// needs no maximum distance.
		if (patternList == null || patternList.size() <=0 || 
			queryList == null || queryList.size() <= 0)
		{
			return null;
		}
		
		ElementVectorRepresentation[] patterns = 
			(ElementVectorRepresentation[]) 
			patternList.toArray(new ElementVectorRepresentation[0]);
		ElementVectorRepresentation[] queries = 
			(ElementVectorRepresentation[]) 
			queryList.toArray(new ElementVectorRepresentation[0]);

		Util.printDate("Clustering...");
		Clusterer clusterer =
			new JSomClusterer(patterns);

		clusterer.createClusters();
		Util.printDate("Finished Clustering.");

		Cluster[] clusters = clusterer.getClusters();
		for (int i=0; i<clusters.length; i++)
		{
			ElementVectorRepresentation[] elems = clusters[i].getElements();
			System.out.println(clusters[i]);
			for(int j=0; j<elems.length; j++)
			{
				System.out.println("\t"+elems[j]);
			}
		}

		Hashtable degrees = new Hashtable();
		Classifier classifier =
			new RelativeEuclideanClassifier(clusters);
		for(int i=0; i<queries.length; i++)
		{
			SimilarCluster[] similarity = classifier.classify(queries[i]);
			for(int j=0; j<similarity.length; j++)
			{
				ElementVectorRepresentation[] k = similarity[j].getElements(); 
				for(int l=0; l<k.length; l++)
				{
					degrees.put
					(
						new SchemaElementPair(k[l].getElement(), 
							queries[i].getElement()),
						new Double(similarity[j].getSimilarityDegree())
					);
				}
			}
		}
		return degrees;
	}
}
