/*
 * Builds the ImageStack SOAP element, which carries the base folder, annotation and folder-naming
 * choice for stored images, and works out the review scan folder from the current acquisition
 * protocol. Each setter of a serialized field rebuilds m_SoapMessage at once, so the cached XML
 * matches the fields. The review scan name is kept only for the folder lookup and is never written
 * into the XML.
 */
package com.api.applications.boxer.robotics.messages;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ReviewScanProtocol;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * This class represents an image stack message 
 */
public class ImageStack extends RoboticsMessage {
	private String m_BaseFolderPath = "unknown";
	private String m_FolderNaming = IMAGE_STACK_FOLDER_NAMING_DATETIME;
	private String m_Annotation = "";
	private String m_ReviewScanName = "";
	/**
	 * When true, _createMessage adds an empty PrependAnnotation element.
	 */
	private boolean m_IsPrepend = false;
	
	
	/**
	 * Constructor
	 */
	public ImageStack() {
		_createMessage();
		// This runs after _createMessage without rebuilding it, which is harmless because the
		// review scan name is not part of the XML. It only sets the prefix used when a timestamped
		// folder name is generated.
		setReviewScanFolderName("ReviewScan");
	}
	
	/**
     * Sets the ImageStack message
     */
	public void setImageStack(String baseFolderPath, String folderNaming) {
		m_BaseFolderPath = baseFolderPath;
		m_FolderNaming = folderNaming;
		_createMessage();
	}
	
	public void setBaseFolderPath(String baseFolderPath) {
		m_BaseFolderPath = baseFolderPath;
		_createMessage();
	}
	
	public void setFolderNaming(String folderNaming) {
		m_FolderNaming = folderNaming;
		_createMessage();
	}
	
	public void setAnnotation(String annotation) {
		m_Annotation = annotation;
		_createMessage();
	}

	public void setPrependAnnotation(boolean isPrepend) {
		m_IsPrepend = isPrepend;
		_createMessage();
	}

	/**
	 * No rebuild is needed here because m_ReviewScanName is not serialized.
	 */
	public void setReviewScanFolderName(String reviewScanName) {
		m_ReviewScanName = reviewScanName;
	}
	
	/**
	 * Gets review scan folder
	 * @return folder
	 */
	public String getReviewScanFolder() {
		AcquisitionProtocol acquisitionProtocol = ProtocolConfig.getCurrentProtocol();
		ReviewScanProtocol reviewProtocol = null;
		if(acquisitionProtocol != null) {
			reviewProtocol = acquisitionProtocol.getReviewScanProtocol();
			if(reviewProtocol != null){
				// A folder already stored on the review protocol takes precedence, so repeated
				// calls return the same name.
				if (reviewProtocol.getReviewScanFolder() != null) {
					return reviewProtocol.getReviewScanFolder();
				}
				else if (reviewProtocol.isUseReviewScanProtocol()){
					// On the first call with review scanning enabled, a name such as ReviewScan_
					// followed by a yyyy.MM.dd.HH.mm.ss timestamp is created and stored on the
					// protocol. After that, this method and getBaseFolderPathWithReviewScan agree
					// on the name.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
					String folderName = m_ReviewScanName + "_" + sdf.format(new Date());
					reviewProtocol.setReviewScanFolder(folderName);
					return folderName;
				}
			}
			
		}
		// An empty string is returned when there is no current protocol, no review protocol, or
		// review scanning is off.
		return "";	
	}
	
	/**
     * Gets the full path of review scan
     */
	public String getBaseFolderPathWithReviewScan() {
		// This does the same lookup as getReviewScanFolder, but joins the folder to the base path
		// with the platform separator. When neither case applies, the bare base path is returned.
		AcquisitionProtocol acquisitionProtocol = ProtocolConfig.getCurrentProtocol();
		ReviewScanProtocol reviewProtocol = null;
		if(acquisitionProtocol != null) {
			reviewProtocol = acquisitionProtocol.getReviewScanProtocol();
			if(reviewProtocol != null){
				if (reviewProtocol.getReviewScanFolder() != null) {
					return m_BaseFolderPath + File.separator + reviewProtocol.getReviewScanFolder();
				}
				else if (reviewProtocol.isUseReviewScanProtocol()){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
					String folderName = m_ReviewScanName + "_" + sdf.format(new Date());
					reviewProtocol.setReviewScanFolder(folderName);
					return m_BaseFolderPath + File.separator + folderName;
				}
			}
		}
		return m_BaseFolderPath;      
	}
	
	
	/**
	 * Gets the base folder path from the message
	 * @return
	 */
	public String getBaseFolderPath() {
		return m_BaseFolderPath;
	}
	
	/**
	 * Gets the folder naming method
	 * @return
	 */
	public String getFolderNaming() {
		return m_FolderNaming;
	}
	
	/**
	 * Gets the annotation
	 * @return
	 */
	public String getAnnotation() {
		//Annotations should be separated by a single space ' ' character
		String annotationNoSpace = m_Annotation;
		boolean isDoubleSpace = false;
		// Each pass shrinks runs of spaces: for example, four spaces become two, then one. The
		// loop ends once no pair of spaces remains.
		while(annotationNoSpace.contains("  ")){
			annotationNoSpace = annotationNoSpace.replace("  ", " ")    ;
			isDoubleSpace = true;
		}
		
		// The stored annotation is not changed, so every call repeats the cleanup and sends this
		// notice again.
		if(isDoubleSpace)//notify that multiple spaces were removed
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Multiple spaces removed", 
					"Annotations do not support multiple spaces. Multiple spaces have been reduced to single spaces.");
					
		return annotationNoSpace;
	}
	
	/**
	 * Gets the review scan folder name 
	 * @return
	 */
	public String getReviewScanFolderName() {
		return m_ReviewScanName;
	}
	
	/**
	 * Whether the annotation is prepended
	 * @return
	 */
	public boolean isPrependAnnotation() {
		return m_IsPrepend;
	}
	
	
	/**
     * Gets the object description
     */
	public String toString() {
		return getMessageNameFromTag(SOAP_MESSAGE_TAG_IMAGE_STACK);
	}
	
	/*
	 * Creates the SOAP message
	 */
	private void _createMessage() {
		// Each field is XML-encoded before insertion, in the order BaseFolder, Annotation,
		// FolderNaming, then the optional PrependAnnotation. The raw annotation is written here,
		// not the space-collapsed text that getAnnotation returns.
		m_SoapMessage = "<m:ImageStack>" +
				"<m:BaseFolder>" +
				_xmlEncode(m_BaseFolderPath) +
				"</m:BaseFolder>" +
				"<m:Annotation>" +
				_xmlEncode(m_Annotation) +
				"</m:Annotation>" +
				"<m:FolderNaming>" +
				_xmlEncode(m_FolderNaming) +
				"</m:FolderNaming>";
		
		if(m_IsPrepend) {
		    m_SoapMessage += "<m:PrependAnnotation/>";
		}
				
		m_SoapMessage += "</m:ImageStack>";
		
	}
}
