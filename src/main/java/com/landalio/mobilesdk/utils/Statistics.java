/*
 * Keeps a running mean and variance over an effective window of filterFactor samples. It also
 * keeps running means of samples that lie more than 1.5 standard deviations above or below the
 * mean.
 */
package com.landalio.mobilesdk.utils;

public class Statistics {

	private static double deviationFactor = 1.5;

	public double average = 0;

	public double variance = 0;

	public long amount = 0;

	public double max = 0;

	public double min = 0;

	public long maxamount = 0;

	public long minamount = 0;

	public void add(double val, long filterFactor) {

		double prAverage = average;

		double prAmount = amount;

		double prVariance = variance;

		// Caps the weight of history: with filterFactor 10 and amount 10, prAmount becomes 9. The
		// new sample then weighs 1/10, and amount returns to 10 after the final increment.
		if (prAmount >= filterFactor) {

			prAmount = filterFactor - 1;
			amount = filterFactor - 1;

		}

		average = (prAmount * prAverage + val) / (prAmount + 1);

		variance = 0;

		if (prAmount != 0) {

			variance = ((prAmount - 1) * prVariance + (val - average)
					* (val - prAverage))
					/ prAmount;

		}

		// if more then one value

		if (prAmount > 1) {

			if (val > average + Math.sqrt(variance) * deviationFactor) {

				max = (max * maxamount + val) / (maxamount + 1);

				maxamount++;

			} // if bigger then max

			else if (val < average - Math.sqrt(variance) * deviationFactor) {

				min = (min * minamount + val) / (minamount + 1);

				minamount++;
			} // if lower then min

		} // if more then one value

		amount++;

	}

}
