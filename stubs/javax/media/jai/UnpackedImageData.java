/*
 * Stand-in for javax.media.jai.UnpackedImageData of Java Advanced Imaging (JAI), which no package
 * registry serves. Pixels of a rectangle, one array per band (byte[][], short[][], int[][],
 * float[][] or double[][] by data type), each row after row with no padding.
 */
package javax.media.jai;

public class UnpackedImageData
{
	public final Object data;

	UnpackedImageData(Object data)
	{
		this.data = data;
	}
}
