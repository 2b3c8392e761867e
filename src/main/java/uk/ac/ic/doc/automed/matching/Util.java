package uk.ac.ic.doc.automed.matching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

/**
 * Statistics and sampling helpers for matching schema elements.
 */
public final class Util
{
	// only the first characters of an instance are looked at, as many as SchemaElement.MAX_CHARS
	private static final int MAX_CHARS = 200;

	private static Random random = new Random();

	private Util()
	{
	}

	/** Prints a progress message preceded by the current date and time **/
	public static void printDate(String msg)
	{
		System.out.println(new Date()+": "+msg);
	}

	/** Returns the instances that parse as numbers, as numbers; the others are left out **/
	public static double[] getNumbers(String[] instances)
	{
		ArrayList numbers = new ArrayList();
		for (int i=0; i<instances.length; i++)
		{
			try
			{
				numbers.add(Double.valueOf(instances[i]));
			}
			catch(NumberFormatException e)
			{
				// not a number
			}
		}
		double[] result = new double[numbers.size()];
		for (int i=0; i<result.length; i++)
			result[i] = ((Double)numbers.get(i)).doubleValue();
		return result;
	}

	public static double getAverage(double[] values)
	{
		double sum = 0;
		for (int i=0; i<values.length; i++)
			sum += values[i];
		return sum / values.length;
	}

	/** Returns the median: the middle value, or the mean of the two middle values **/
	public static double getMedium(double[] values)
	{
		double[] sorted = (double[])values.clone();
		Arrays.sort(sorted);
		int middle = sorted.length / 2;
		if (sorted.length % 2 == 1)
			return sorted[middle];
		return (sorted[middle-1] + sorted[middle]) / 2;
	}

	/** Returns the (population) standard deviation of values around mean **/
	public static double getStandardDeviation(double[] values, double mean)
	{
		double sum = 0;
		for (int i=0; i<values.length; i++)
			sum += (values[i] - mean) * (values[i] - mean);
		return Math.sqrt(sum / values.length);
	}

	public static double getMaximum(double[] values)
	{
		double max = values[0];
		for (int i=1; i<values.length; i++)
			max = Math.max(max, values[i]);
		return max;
	}

	public static double getMinimum(double[] values)
	{
		double min = values[0];
		for (int i=1; i<values.length; i++)
			min = Math.min(min, values[i]);
		return min;
	}

	/**
	 * Returns how many times c appears in an instance on average, counting
	 * within the first MAX_CHARS characters of each instance.
	 */
	public static double getAverageAppearances(String[] instances, char c)
	{
		int count = 0;
		for (int i=0; i<instances.length; i++)
		{
			int length = Math.min(instances[i].length(), MAX_CHARS);
			for (int j=0; j<length; j++)
				if (instances[i].charAt(j) == c)
					count++;
		}
		return (double)count / instances.length;
	}

	/** Returns a random number in [0,n) **/
	public static int random(int n)
	{
		return random.nextInt(n);
	}
}
