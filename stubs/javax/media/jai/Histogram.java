/*
 * Stand-in for javax.media.jai.Histogram of Java Advanced Imaging (JAI), which no package
 * registry serves. Filled by the "histogram" operation of JAI.create. Band b has numBins[b] bins
 * of equal width over [lowValue[b], highValue[b]); a sample outside that range is not counted.
 * An array shorter than the band count gives its first entry to every band.
 */
package javax.media.jai;

import java.awt.image.Raster;

public class Histogram
{
	private final int[] numBins;
	private final double[] lowValue;
	private final double[] binWidth;
	private final int[][] bins;
	private final int[] totals;

	/**
	 * JAI's public constructor rejects fewer than one bin, or a low value not below its high
	 * value; this stub checks neither.
	 */
	Histogram(int numBands, int[] numBins, double[] lowValue, double[] highValue)
	{
		this.numBins = new int[numBands];
		this.lowValue = new double[numBands];
		this.binWidth = new double[numBands];
		this.bins = new int[numBands][];
		this.totals = new int[numBands];
		for (int b = 0; b < numBands; b++)
		{
			this.numBins[b] = numBins[numBins.length > b ? b : 0];
			this.lowValue[b] = lowValue[lowValue.length > b ? b : 0];
			double high = highValue[highValue.length > b ? b : 0];
			this.binWidth[b] = (high - this.lowValue[b]) / this.numBins[b];
			this.bins[b] = new int[this.numBins[b]];
		}
	}

	/** Counts every xPeriod-th column of every yPeriod-th row of r. */
	void countPixels(Raster r, int xPeriod, int yPeriod)
	{
		double[] row = new double[r.getWidth()];
		for (int b = 0; b < bins.length; b++)
		{
			for (int y = r.getMinY(); y < r.getMinY() + r.getHeight(); y += yPeriod)
			{
				r.getSamples(r.getMinX(), y, r.getWidth(), 1, b, row);
				for (int i = 0; i < row.length; i += xPeriod)
				{
					int bin = (int)Math.floor((row[i] - lowValue[b]) / binWidth[b]);
					if (bin >= 0 && bin < numBins[b])
					{
						bins[b][bin]++;
						totals[b]++;
					}
				}
			}
		}
	}

	/** The number of counted samples of each band. */
	public int[] getTotals()
	{
		return totals.clone();
	}

	/** The count of the bins minBin to maxBin (both included) of band. */
	public int getSubTotal(int band, int minBin, int maxBin)
	{
		int sum = 0;
		for (int i = minBin; i <= maxBin; i++)
		{
			sum += bins[band][i];
		}
		return sum;
	}

	/** The mean of each band, each bin counting as its low value. */
	public double[] getMean()
	{
		double[] mean = new double[bins.length];
		for (int b = 0; b < bins.length; b++)
		{
			double sum = 0;
			for (int i = 0; i < numBins[b]; i++)
			{
				sum += bins[b][i] * (lowValue[b] + i * binWidth[b]);
			}
			mean[b] = sum / totals[b];
		}
		return mean;
	}
}
