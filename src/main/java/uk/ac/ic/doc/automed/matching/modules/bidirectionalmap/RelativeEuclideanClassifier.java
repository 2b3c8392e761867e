/*
 * Scores how close one element vector is to each cluster in a fixed array, turning raw Euclidean
 * distances into degrees relative to the farthest cluster. classify measures every cluster with
 * compare and tracks the largest distance, then rescales the stored distances in a second pass,
 * which needs the maximum over the complete list.
 */
package uk.ac.ic.doc.automed.matching.modules.bidirectionalmap;

import java.util.ArrayList;
import java.util.Iterator;

import jsom.data.DoublePattern;

import uk.ac.ic.doc.automed.matching.modules.ElementVectorRepresentation;

public class RelativeEuclideanClassifier implements Classifier {
	private Cluster[] clusters = null;
	
	public RelativeEuclideanClassifier(Cluster[] cs){
		clusters = cs;
	}

	public SimilarCluster[] classify(ElementVectorRepresentation evr) {
		ArrayList results = new ArrayList();
		// Starts at -1 so that the first distance, even 0, becomes the maximum; with no clusters
		// an empty array is returned.
		double maxDistance = -1;
		
		for(int i = 0; i < clusters.length; i++){
			double distance = compare(clusters[i], evr);
			if(distance > maxDistance)
				maxDistance = distance;

			results.add(new SimilarCluster(clusters[i], distance));	
		}
		
		// turn each distance into a degree relative to the largest distance
		Iterator scit = results.iterator();
		while(scit.hasNext()){
			SimilarCluster sc = (SimilarCluster) scit.next();
			
			double distance = sc.getSimilarityDegree();

			// Distances are never negative, so a zero maximum means every distance is zero, and
			// each gets degree 1 instead of a division by zero; otherwise distances 2 and 4 give
			// (4-2)/4 = 0.5 and 0.
			if(distance == 0 && maxDistance == 0)
				sc.setSimilarityDegree(1);
			else
				sc.setSimilarityDegree((maxDistance - distance)/maxDistance);
		}

		return (SimilarCluster[])(results.toArray(new SimilarCluster[]{}));
	}
	
	private double compare(DoublePattern dp1, DoublePattern dp2){
		if(dp1.pattern.length != dp2.pattern.length){
			System.out.println("ERROR different lengths");
			return 0;
		}
		double result = 0;
		for(int i = 0; i < dp1.pattern.length; i++){
			result = result + Math.pow(dp1.pattern[i]-dp2.pattern[i], 2);
		}
		return Math.sqrt(result);
	}

}
