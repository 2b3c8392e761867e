// Stand-in written for this project: replaces jsom.algorithm.parameters.ExponentialLearningRate
// of the JSOM self-organising map library, which no package registry serves.
package jsom.algorithm.parameters;

/**
 * A learning rate that decays exponentially from a start rate at iteration 0 to a cutoff rate
 * at the last iteration: rate * (cutoff / rate)^(t / iterations). After the last iteration it
 * stays at the cutoff.
 */
public class ExponentialLearningRate implements LearningRate {

	private final double rate;
	private final double cutoff;
	private final int iterations;

	private ExponentialLearningRate(double rate, double cutoff, int iterations) {
		this.rate = rate;
		this.cutoff = cutoff;
		this.iterations = iterations;
	}

	/**
	 * @param rate the rate at iteration 0; positive
	 * @param cutoff the rate at the last iteration; positive
	 * @param iterations the number of iterations; positive
	 * @return the schedule
	 */
	public static ExponentialLearningRate getInstance(double rate, double cutoff, int iterations) {
		if (!(rate > 0) || !(cutoff > 0))
			throw new IllegalArgumentException("rates must be positive: " + rate + ", " + cutoff);
		if (iterations <= 0)
			throw new IllegalArgumentException("iterations must be positive: " + iterations);
		return new ExponentialLearningRate(rate, cutoff, iterations);
	}

	public double getRate(int iteration) {
		double t = Math.min(1.0, Math.max(0.0, iteration / (double) iterations));
		return rate * Math.pow(cutoff / rate, t);
	}

	public int getIterations() {
		return iterations;
	}
}
