package com.api.image.processing.chains;

import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageBuffer;
import com.api.image.processing.dataprocessors.CroppingProcessor;
import com.api.image.processing.dataprocessors.DataProcessingEvent;
import com.api.image.processing.dataprocessors.DataProcessingListener;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageToImageProcessor;
import com.api.image.processing.dataprocessors.ImagePixelScalingProcessor;

import java.util.Vector;

/**
 * Concrete instance of <code>ProcessingChain</code> which is configured to handle 
 * slices (images) from 5D images.
 *
 */
public class FiveDImageProcessingChain extends ProcessingChain implements Cloneable
{
	/**
	 * Name of the <code>ProcessingStage</code> that is used to provide the 
	 * initial 2D image slice.  The underlying processor recieves slices of 
	 * data, in some direction, from a 5D image file.
	 */
	public static final String IMAGE_SOURCE_STAGE = "Image Source Stage";

	/**
	 * Name of the <code>ProcessingStage</code> that is used to crop a
	 * 2D image slice.
	 */
	public static final String CROPPING_STAGE = "Image Cropping Stage";

	/**
	 * Name of the <code>ProcessingStage</code> that is used to rotate a 
	 * 2D image slice.
	 */
	public static final String ROTATION_STAGE = "Image Rotation Stage";

	/**
	 * Name of the <code>ProcessingStage</code> that is used to tranform 
	 * the 2D image slice.
	 */
	public static final String TRANSFORM_STAGE = "Image Transform Stage";

	/**
	 * Name of the <code>ProcessingStage</code> that scales the 
	 * 2D image slice.
	 */
	public static final String SCALING_STAGE = "Scaling Stage";

	/**
	 * Name of the <code>ProcessingStage</code> that maps the 
	 * 2D image slice to a buffered image capable 
	 * of being displayed.
	 */
	public static final String RENDER_STAGE = "Render Stage";
	
	/**
	 * Handle on the current 5D image of the chain.
	 */
	private FiveDImage m_5DImage;


	/**
	 * Create a new FiveDImageProcessingChain.
	 *
	 * @param name the name of the 5D Image processing chain
	 * @param cxSize the "width" of the rendered image.
	 * @param cySize the "height" fo the rendered image.
	 */
	public FiveDImageProcessingChain(String name, int cxSize, int cySize) {
		// Stage order is fixed here: source, cropping, scaling, render.
		// getQuantitativeDataProcessor relies on the stage just before scaling, which here is the
		// cropping stage.
		super(name);
		addSourceStage();
		addCroppingStage();
		addScalingStage();
		// Rotation and transform stages are never added by this constructor, so
		// getTransformProcessor returns null unless a subclass or caller adds one.
		addRenderStage(cxSize, cySize);
	}

	/**
	 * Create the processing stage and attach it to the chain, where the 
	 * data processor underlying the stage will most likely be of a 
	 *zeroth order source type processor.  For example, one that provides 
	 * data to the first stage of a chain from a file source.
	 */
	public void addSourceStage() {
		createAndAddProcessingStage(IMAGE_SOURCE_STAGE);
	}

	/**
	 * Create a <code>ProcessingStage</code> consisting of the cropping processor,
	 * attach it to the chain, and listen to the cropping processor's events.
	 */
	public void addCroppingStage() {

		ProcessingStage stage = createAndAddProcessingStage(CROPPING_STAGE);
		CroppingProcessor croppingProcessor = new CroppingProcessor();
		stage.addDataProcessor(croppingProcessor);
			// listens to the cropping specification changes
		croppingProcessor.addDataProcessingListener(new DataProcessingListener()
		{
			public void handleDataProcessingEvent(DataProcessingEvent event)
			{
				Object source = null;
				// Event IDs 4 and 5 bracket an interactive region-of-interest selection: rendering
				// is switched off while the region is being dragged and switched back on once it
				// is set. Other IDs are ignored.
				switch (event.getID())
				{
					// Region of Interest being selected, but not yet set.
					// We want to disable the FiveDImageToImageProcessor
					case DataProcessingEvent.BEGIN_STATE_CHANGE_EVENT:
						// The cast assumes the render stage's first processor is a
						// FiveDImageToImageProcessor; the constructor installs a FiveDImageBuffer
						// there, so any other processor type causes a ClassCastException inside
						// the listener.
						FiveDImageToImageProcessor imageToImageProcessor = (FiveDImageToImageProcessor) getRenderProcessor();
						// Null when the render stage failed to allocate its buffer or has no
						// processor.
						if(imageToImageProcessor != null) imageToImageProcessor.setProcessorEnabled(false);
						break;
					// Region of Interest Selection has completed.
					// Do the entire process 
					case DataProcessingEvent.END_STATE_CHANGE_EVENT:
						imageToImageProcessor = (FiveDImageToImageProcessor) getRenderProcessor();
						if(imageToImageProcessor != null) imageToImageProcessor.setProcessorEnabled(true);
						break;
				}
			}
		});
	}

	/**
	 * Create a <code>ProcessingStage</code> that scales the 2D image slice.
	 */
	public void addScalingStage() {
		ProcessingStage stage = createAndAddProcessingStage(SCALING_STAGE);
		stage.addDataProcessor(new ImagePixelScalingProcessor());
	}

	/**
	 * Create a <code>ProcessingStage</code> that maps the 2D image slice to a 
	 * buffered image capable of being displayed on a user space (screen of printing).
	 *
	 * @param cxSize the "width" of the rendered image.
	 * @param cySize the "height" of the rendered image.
	 */
	public void addRenderStage(int cxSize, int cySize) {
		// Allocation failure is only logged, so the chain can exist with an empty render stage;
		// getRenderProcessor callers must handle that.
		try {
			ProcessingStage stage = createAndAddProcessingStage(RENDER_STAGE);
			stage.addDataProcessor(new FiveDImageBuffer(cxSize,cySize));
		}
		catch(Exception e) {
			Debug.warn(this,"SliceModeProcessingChain() - Failed to allocate FiveDImageBuffer.");
		}
	}


	/**
	 * Set the source data processor underlying the image source stage.
	 *
	 * @param processor can be null, pass it here if you want the image source stage
	 * to be without a data processor.
	 */
	public void setFileProcessor(FiveDImageDataProcessor processor) {

		ProcessingStage stage = getProcessingStage(IMAGE_SOURCE_STAGE);
		if(stage != null) {
			// Old processors are removed even when processor is null, which leaves the source
			// stage empty.
			removeStageDataProcessors(stage);
			if(processor != null) addDataProcessor(processor,stage);
		}

	}

	/**
	 * Get the source data processor underlying the image source stage.
	 *
	 * @return the last assigned file processor.
	 */
	public FiveDImageDataProcessor getFileProcessor() {
		// Throws NullPointerException if the source stage is missing, unlike the other getters,
		// which return null.
		return (FiveDImageDataProcessor)getProcessingStage(IMAGE_SOURCE_STAGE).getDataProcessor(0);
	}

	/**
	 * Set the 5D image underlying the processing chain, use it as the
	 * source stage processor and initialize the chain.
	 *
	 * @param image5D the new 5D image dataset.
	 */
	public void set5DImage(FiveDImage image5D) {
		m_5DImage = image5D;

		if(image5D != null) {
			// The key ID is only updated for a non-null image; passing null keeps the previous key
			// but still clears the source stage.
			setDataSetKeyID(image5D.getReferenceName());
		}

		setFileProcessor(image5D);
		// Runs even with a null image, so the chain is reinitialized with an empty source stage.
		initializeProcessingChain(true);
	}

	/**
	 * Set the source data processor underlying this processing chain.
	 */
	public void setSourceDataProcessor(FiveDImageDataProcessor dataProcessor) {
		// Throws NullPointerException on a null processor before anything is changed.
		setDataSetKeyID(dataProcessor.getDataSetKeyID());

				//-- 1. Replace old source data processor with new one.
				//-- 2. Initialize the processing chain.
		removeStageDataProcessors(IMAGE_SOURCE_STAGE);
		addDataProcessor(dataProcessor, IMAGE_SOURCE_STAGE);
		// Initializes starting at stage 1, the stage after the source, presumably because the
		// source processor has just been installed.
		initializeProcessingChain(1, true);

		// Taken after initialization, so the image reflects the initialized processor's output.
		m_5DImage = dataProcessor.getDestinationImage();
	}

	/**
	 * Obtain the FiveDImage handle.
	 *
	 * @return the FiveDImage handle.
	 */
	public FiveDImage get5DImage() {
		return m_5DImage;
	}

	/**
	 * Set the underlying scaling processor attribtues.
	 *
	 * @param keyID key identifier of the range of data to set the scaling attributes to.
	 * @param threshold - of the rendered image.
	 * @param saturation - of the rendered image.
	 * @param gamma - of the rendered image.
	 */
	public boolean setScalingAttributes(int keyID, float threshold, float saturation, float gamma) {
		boolean success = false;

		ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor) getScalingProcessor();
		if(scalingProcessor != null) {
			// This always reports success when a scaling processor exists, ignoring the boolean
			// that setScalingMinMaxGamma returns (which setScalingMinMaxGamma below passes
			// through).
			scalingProcessor.setScalingMinMaxGamma(keyID, threshold, saturation, gamma);
			success = true;
		}

		return success;
	}
	
	/**
	 * Set the scaling minimum on the scaling processor.
	 *
	 * @param keyID
	 * @param minimum
	 * @return true if minimum has been set.
	 */
	public boolean setScalingMin(int keyID, float minimum) {
		boolean success = false;
		
		ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor) getScalingProcessor();
		if(scalingProcessor != null) success = scalingProcessor.setScalingMin(keyID,minimum);
		return success;
	} // end: setScalingMin

	/**
	 * Get the scaling minimum from the scaling processor.
	 *
	 * @param keyID
	 * @return the scaling minimum.
	 */
	public float getScalingMin(int keyID) {
		// NaN signals that there is no scaling processor; test with Float.isNaN, since NaN != NaN.
		float min = Float.NaN;

		ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor) getScalingProcessor();
		if(scalingProcessor != null) min = scalingProcessor.getScalingMin(keyID);

		return min;
	} // end: getScalingMin

	/**
	 * Set the scaling maximum on the scaling processor.
	 *
	 * @param keyID
	 * @param maximum
	 * @return true if maximum been set
	 */
	public boolean setScalingMax(int keyID, float maximum) {
		boolean success = false;

		ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor) getScalingProcessor();
		if(scalingProcessor != null) success = scalingProcessor.setScalingMax(keyID,maximum);

		return success;
	} // end: setScalingMax

	/**
	 * Get the scaling maximum from the scaling processor.
	 *
	 * @param keyID
	 * @return the scaling maximum
	 */
	public float getScalingMax(int keyID) {
		float max = Float.NaN;

		ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor) getScalingProcessor();
		if(scalingProcessor != null) max = scalingProcessor.getScalingMax(keyID);

		return max;
	} // end: getScalingMax

	/**
	 * Set the scaling gamma on the scaling processor.
	 *
	 * @param keyID
	 * @param gamma
	 * @return true if gamma has been set
	 */
	public boolean setScalingGamma(int keyID, float gamma) {
		boolean success = false;

		ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor) getScalingProcessor();
		if(scalingProcessor != null) success = scalingProcessor.setScalingGamma(keyID,gamma);

		return success;
	} // end: setScalingGamma

	/**
	 * Get the scaling gamma from the scaling processor.
	 *
	 * @param keyID
	 * @return the scaling gamma
	 */
	public float getScalingGamma(int keyID) {
		float gamma = Float.NaN;

		ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor) getScalingProcessor();
		if(scalingProcessor != null) gamma = scalingProcessor.getScalingGamma(keyID);

		return gamma;
	} // end: getScalingGamma
	
	/**
	 * Set the scaling minimum, maximum and gamma on the scaling processor.
	 *
	 * @return the result of the scaling processor, false if there is none.
	 */
	public boolean setScalingMinMaxGamma(int keyID, float min, float max, float gamma) {
		boolean success = false;

		ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor) getScalingProcessor();
		if(scalingProcessor != null) success = scalingProcessor.setScalingMinMaxGamma(keyID, min, max, gamma);

		return success;
	}

	/**
	 * Set the floor of the scaling processor.
	 */
	public void setScalingFloor(float f) {
		ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor) getScalingProcessor();
		if(scalingProcessor != null) scalingProcessor.setFloor(f);
	}

	/**
	 * Set the ceiling of the scaling processor.
	 */
	public void setScalingCeiling(float f) {
		ImagePixelScalingProcessor scalingProcessor = (ImagePixelScalingProcessor) getScalingProcessor();
		if(scalingProcessor != null) scalingProcessor.setCeiling(f);
	}

	/**
	 * Get the scaling processor.
	 *
	 * @return the ImagePixelScalingProcessor associated with the scaling stage,
	 * assuming there is only one per slice processing chain.
	 */
	public DataProcessor getScalingProcessor() {
		DataProcessor scalingProcessor = null;

		ProcessingStage stage = getProcessingStage(SCALING_STAGE);
		// Assumes one processor per stage; only index 0 is used.
		if(stage != null) scalingProcessor = stage.getDataProcessor(0);
		else Debug.warn(this,"getScalingProcessor() - Scaling Processor is null");

		return scalingProcessor;
	} // end: getScalingProcessor

	/**
	 * Get the render processor.
	 *
	 * @return the FiveDImageToImageProcessor associated with the render stage,
	 * assuming there is only one per slice processing chain.
	 */
	public DataProcessor getRenderProcessor() {

		DataProcessor renderProcessor = null;

		ProcessingStage stage = getProcessingStage(RENDER_STAGE);
		if(stage != null) renderProcessor = stage.getDataProcessor(0);

		return renderProcessor;
	}

	/**
	 * Get the cropping processor.
	 *
	 * @return the first data processor of the cropping stage, or null
	 * if there is no cropping stage.
	 */
	public DataProcessor getCroppingProcessor() {

		DataProcessor croppingProcessor = null;
		ProcessingStage processingStage = getProcessingStage(CROPPING_STAGE);
		if(processingStage != null) {
			croppingProcessor = processingStage.getDataProcessor(0);
		}

		return croppingProcessor;
	}
	
	
	/**
	 * Get the transform processor.
	 *
	 * @return the first data processor of the transform stage, or null
	 * if there is no transform stage.
	 */
	public DataProcessor getTransformProcessor() {

		DataProcessor transformProcessor = null;
		ProcessingStage processingStage = getProcessingStage(TRANSFORM_STAGE);
		if(processingStage != null) {
			transformProcessor = processingStage.getDataProcessor(0);
		}

		return transformProcessor;
	}
	
	/**
	 * Clone the chain and point the clone's 5D image at the matching
	 * data processor of the clone.
	 *
	 * @return the cloned chain, or null if cloning failed
	 */
	public Object clone()
	{
		int index, index2;
		Vector processingStages;
		ProcessingStage processingStage;
		Vector dataProcessors;
		DataProcessor dataProcessor;

		FiveDImageProcessingChain newObject = null;

		try
		{
			// The shallow copy initially shares m_5DImage with this chain; the loop below repoints
			// it at the clone's own processor. If no match is found, the clone keeps referring to
			// this chain's image.
			newObject = (FiveDImageProcessingChain) super.clone();

			if(m_5DImage != null) {
				// Locate cloned FiveDImage in the clone
				processingStages = getProcessingStages();
				int cxStages = processingStages.size();
				for(index = 0; index < cxStages; index++)
				{
					processingStage = (ProcessingStage) processingStages.elementAt(index);
					dataProcessors = processingStage.getDataProcessors();
					int cxDataProcessors = dataProcessors.size();
					for(index2 = 0; index2 < cxDataProcessors; index2++)
					{
						dataProcessor = (DataProcessor) dataProcessors.elementAt(index2);
						// Matches by identity, not equals, so the clone's stage/processor indices
						// (index, index2) locate the clone's copy of the same FiveDImage; this
						// only holds while super.clone keeps the stage and processor order
						// unchanged.
						if (dataProcessor == m_5DImage)
						{
							// Found cloned FiveDImage
							// Save ptr in the clone
							newObject.m_5DImage = 
								(FiveDImage)newObject.getProcessingStage(index).getDataProcessor(index2);
							// This break leaves only the inner loop; the outer loop keeps scanning
							// the remaining stages, so if the same image appears twice the last
							// match wins.
							break;
						} // found object
					}
				}
			}
			else {
				// 5D Image is null
				newObject.m_5DImage = null;
			}
				
		}
		catch (Exception e) {}

		// Any exception is swallowed, so callers get null when super.clone fails, or a half-fixed
		// clone when the failure happens during the search.
		return newObject;
	}

	/**
	 * Clone the chain through the base class's staged clone and point the
	 * clone's 5D image at the matching data processor of the clone.
	 *
	 * @return the cloned chain, or null if cloning failed
	 */
	public Object clone(int stageNumber, int processNumber)
	{
		int index, index2;
		Vector processingStages;
		ProcessingStage processingStage;
		Vector dataProcessors;
		DataProcessor dataProcessor;

		FiveDImageProcessingChain newObject = null;

		try
		{
			newObject = (FiveDImageProcessingChain) super.clone(stageNumber, processNumber);

			if(m_5DImage != null) {
				// Locate cloned FiveDImage in the clone
				processingStages = getProcessingStages();
				int cxStages = processingStages.size();
				for(index = 0; index < cxStages; index++)
				{
					processingStage = (ProcessingStage) processingStages.elementAt(index);
					dataProcessors = processingStage.getDataProcessors();
					int cxDataProcessors = dataProcessors.size();
					for(index2 = 0; index2 < cxDataProcessors; index2++)
					{
						dataProcessor = (DataProcessor) dataProcessors.elementAt(index2);
						// Same identity match as in clone(): indices found in this chain are
						// reused on the clone, so the staged clone must keep every stage up to the
						// matching one at the same position.
						if (dataProcessor == m_5DImage)
						{
							// Found cloned FiveDImage
							// Save ptr in the clone
							newObject.m_5DImage = 
								(FiveDImage)newObject.getProcessingStage(index).getDataProcessor(index2);
							break;
						} // found object
					}
				}
			}
			else {
				// 5D Image is null
				newObject.m_5DImage = null;
			}
				
		}
		catch (Exception e) {}

		// Returns null when the staged clone throws; exceptions are swallowed as in clone().
		return newObject;
	}


	/**
	 * Get the underlying quantitative data processor, the first data
	 * processor of the stage preceding the scaling stage.
	 *
	 * @return the FiveDImageDataProcessor associated with the quantitative data stage,
	 */
	public FiveDImageDataProcessor getQuantitativeDataProcessor() {

		FiveDImageDataProcessor quantiativeDataProcessor = null;

		ProcessingStage scalingProcessingStage = getProcessingStage(SCALING_STAGE);
		if(scalingProcessingStage != null) {
			// The quantitative stage is whatever precedes scaling; in the default layout that is
			// cropping, so the result is the cropped, unscaled data.
			ProcessingStage quantitativeProcessingStage = scalingProcessingStage.getPredecessor();
			if(quantitativeProcessingStage != null) {
				DataProcessor sibling = quantitativeProcessingStage.getDataProcessor(0);
				// The cast throws if that predecessor's first processor is not a
				// FiveDImageDataProcessor.
				if(sibling != null) quantiativeDataProcessor = (FiveDImageDataProcessor)sibling;
			}
		}

		return quantiativeDataProcessor;
	}

	/**
	 * Get the image used for quantitative purposes. This is the output
	 * image from the last computing stage prior to scaling.
	 *
	 * @return The FiveDImage  quantitative image.
	 */
	public FiveDImage getQuantitativeImage() {

		FiveDImage quantitativeImage = null;

		FiveDImageDataProcessor quantitativeDataProcessor = getQuantitativeDataProcessor();
		if(quantitativeDataProcessor != null) quantitativeImage = quantitativeDataProcessor.getDestinationImage();

		return quantitativeImage;
	}
}
