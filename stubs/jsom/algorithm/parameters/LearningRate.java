// Stand-in written for this project: the learning-rate schedule type of the JSOM
// self-organising map library, which no package registry serves.
package jsom.algorithm.parameters;

/**
 * How strongly training moves models at each iteration.
 */
public interface LearningRate {

	/**
	 * @param iteration the training iteration, from 0
	 * @return the rate at that iteration
	 */
	double getRate(int iteration);

	/**
	 * @return the number of iterations the schedule spans
	 */
	int getIterations();
}
