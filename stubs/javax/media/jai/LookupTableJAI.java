/*
 * Stand-in for javax.media.jai.LookupTableJAI of Java Advanced Imaging (JAI), which no package
 * registry serves. A byte table per band, indexed from 0; used by the "lookup" operation.
 */
package javax.media.jai;

public class LookupTableJAI
{
	final byte[][] data;

	public LookupTableJAI(byte[][] data)
	{
		this.data = data;
	}

	/** The entry for value in band; values beyond the table take its first or last entry. */
	int lookup(int band, int value)
	{
		byte[] table = data[band];
		return table[Math.max(0, Math.min(table.length - 1, value))] & 0xFF;
	}
}
