package uk.ac.ic.doc.automed.matching;

import java.util.Arrays;

/**
 * The statistics of the instances of a schema element: for numbers the
 * average, median, standard deviation, maximum and minimum; otherwise the
 * average appearances of each SchemaElement.features character.
 * Two Averages are equal when all their statistics are.
 */
public class Averages
{
	private double[] stats;

	public Averages(double[] stats)
	{
		this.stats = stats;
	}

	public double[] getStats()
	{
		// The array itself is returned, so changing it changes equals and hashCode.
		return stats;
	}

	public boolean equals(Object o)
	{
		// Compares the statistics element by element. Two null arrays are equal, and both hash to
		// 0.
		return (o instanceof Averages) && Arrays.equals(stats, ((Averages)o).stats);
	}

	public int hashCode()
	{
		return Arrays.hashCode(stats);
	}
}
