/*
 * Stand-in for javax.media.jai.ParameterBlockJAI of Java Advanced Imaging (JAI), which no package
 * registry serves. The only operation the project names here, "bandmerge", has no parameters, so
 * there are no defaults to fill in; the sources are set through ParameterBlock.setSource.
 */
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;

public class ParameterBlockJAI extends ParameterBlock
{
	public ParameterBlockJAI(String operationName)
	{
		// Unlike JAI, this stub never looks up or checks the operation name.
		super();
	}
}
