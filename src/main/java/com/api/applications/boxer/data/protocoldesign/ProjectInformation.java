/*
 * Stores the project details of a protocol: user, project, screen, and a plate information
 * transfer file with its on/off flag. Each setter acts only when the value differs and then
 * records a change code labelled Protocol Info. Because supportPlateTransferFile returns false,
 * the transfer file flag can never be switched on, and a new transfer file path is stored without
 * any change code.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.framework.util.Debug;

public class ProjectInformation extends ProtocolMember implements IProtocolParameter {	
	
	private String plateInfoTransferFile;
	private boolean usePlateInfoTransferFile;
	private String user;
	private String project;
	private String screen;
	
	public static boolean supportPlateTransferFile() {
		return false;
	}
	
	public ProjectInformation(AcquisitionProtocol protocol) {
		super(protocol);
		
		plateInfoTransferFile = new String("");
		usePlateInfoTransferFile = false;
		
		// The user defaults to the account running the JVM, read from the standard user.name
		// system property.
		user = System.getProperty("user.name");
		project = new String("");
		screen = new String("");
	}
	
	
	public String getUser(){
		return user;
	}

	public void setUser(String newUser){
		if (((user == null) && (newUser != null)) ||
			((user != null) && (!
					user.equals(newUser)))) {

			user = newUser;
			addChangeCode("user", "Protocol Info");
		}
	}

	
	public String getProject(){
		return project;		
	}


	public void setProject(String newProject){
		if (((project == null) && (newProject != null)) ||
			((project != null) && (!
					project.equals(newProject)))) {

			project = newProject;
			addChangeCode("project", "Protocol Info");
		}
	}

	
	public String getScreen(){
		return screen;
	}

	
	public void setScreen(String newScreen){
		if (((screen == null) && (newScreen != null)) ||
			((screen != null) && (!screen.equals(newScreen)))) {

			screen = newScreen;
			addChangeCode("screen", "Protocol Info");
			// Any exception from this reflective logging is caught and dropped, so the setter
			// completes its update whatever happens there.
			try {
				Debug.info("XXXXXXXXXXXxx" + getClass().getName() + "::" + getClass().getDeclaredField("screen").getName());
			} catch (final Exception e) {			
			}
		}
	}


	// Always false while plate transfer files are not supported
	public boolean usePlateInfoTransferFile(){
		return supportPlateTransferFile() ? usePlateInfoTransferFile : false;
	}


	public void setUsePlateInfoTransferFile(boolean newUsePlateInfoTransferFile){
		// With support off this condition is false, so the flag keeps its constructor value of
		// false and no change is recorded.
		if (supportPlateTransferFile() && (usePlateInfoTransferFile != newUsePlateInfoTransferFile)) {
			usePlateInfoTransferFile = newUsePlateInfoTransferFile;
			addChangeCode("usePlateInfoTransferFile", "Protocol Info");
		}
	}

	
	public String getPlateInfoTransferFile(){	
		return plateInfoTransferFile;
	}


	public void setPlateInfoTransferFile(String newPlateInfoTransferFile){
		if (((plateInfoTransferFile == null) && (newPlateInfoTransferFile != null)) ||
			((plateInfoTransferFile != null) && (!
					plateInfoTransferFile.equals(newPlateInfoTransferFile)))) {

			plateInfoTransferFile = newPlateInfoTransferFile;
			// The path is updated even without support, but it counts as a protocol change only
			// when support is on.
			if (supportPlateTransferFile()) {
				addChangeCode("plateInfoTransferFile", "Protocol Info");
			}
		}
	}


	
	public Object clone(){   
        Object o = null;
        ProjectInformation clone = null;
        try {
            clone = (ProjectInformation) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
        // Strings are immutable, so copying the references gives the clone its own copy of every
        // field here.
        clone.plateInfoTransferFile = plateInfoTransferFile;
        clone.usePlateInfoTransferFile = usePlateInfoTransferFile;
        
        clone.user = user;
        clone.project = project;
        clone.screen = screen;
        return clone;
	}
}
