package com.api.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PropertyUtil
{
	/**
	 * Load the properties from the given file into the Properties object. If no file
	 * is found and there is no error, properties is left untouched and false is returned.
	 * If the file is found and loaded OK, it returns true.
	 *
	 * @param filename
	 * @param properties
	 * @return True if the file existed and was loaded OK, false otherwise.
	 */
	@SuppressWarnings("resource")
    public static boolean loadProperties(String filename, Properties properties)
	{
        boolean found = false;
        FileInputStream inStream = null;
        
		try
		{
		    // A missing file returns false without any warning.
		    if (new File(filename).exists() == true)
	        {
		        inStream = new FileInputStream(filename);
                
		        // A constructor never returns null, so this check always passes.
		        if(inStream != null)
				{
					properties.load(inStream);
					found = true;
				}
	        }
		}
	    catch(Exception e)
		{
        	Debug.warn("PropertyUtil.loadProperties() - Exception loading properties from file:" + filename, e);
		}
		finally
		{
		    // The stream is closed in finally, so it is also closed when load throws.
		    if (inStream != null)
		    {
		    	try
                {
		    		inStream.close();
                }
                catch (Exception e)
                {}
		    }
		}
	    
	    return found;
	}


    /**
     * Save the given property to the specified file
     * 
     * @param key key of the property to save
     * @param value value of the property to save
     * @param outFileName
     */
     public static void saveProperty(String key, String value, String outFileName, Properties properties)
     {
         try
         {
             // The in-memory Properties object is changed before the write, so it keeps the new
             // value even when the write fails.
             properties.setProperty(key, value);
             
             // Get the output stream to write to
             FileOutputStream outStream = new FileOutputStream(outFileName);
 
             // Write the properties to the file without a header comment.
             properties.store(outStream, null);
             
             // Close the stream
             outStream.close();
         }
         catch(Exception e)
         {
         	Debug.warn("PropertyUtil.saveProperty() - Exception", e);
         }
     }


    /**
     * Add the given property to the properties stored in the specified file
     * 
     * @param key key of the property to save
     * @param value value of the property to save
     * @param outFileName
     */
     public static void addProperty(String key, String value, String outFileName)
     {
         try
         {
        	 // Read the current properties from the associated file, if any
        	 Properties properties = new Properties();
        	 // A missing file leaves the set empty; an existing file that cannot be read stops
        	 // the rewrite so its stored keys are kept.
        	 if (!loadProperties(outFileName, properties) && new File(outFileName).exists())
        	 {
        		 return;
        	 }
        	 
        	 // Set the given property and value to be added / replaced
             properties.setProperty(key, value);
             
             // Get the output stream to write to
             FileOutputStream outStream = new FileOutputStream(outFileName);
 
             // Write the properties to the file without a header comment.
             properties.store(outStream, null);
             
             // Close the stream
             outStream.close();
         }
         catch(Exception e)
         {
         	Debug.warn("PropertyUtil.saveProperty() - Exception", e);
         }
     }

     
     /**
      * Store the given properties to the given filename.
      * 
      * @param outFileName
      * @param properties
      */
     public static void saveProperties(String outFileName, Properties properties)
     {
         try
         {
             // Get the output stream to write to
             FileOutputStream outStream = new FileOutputStream(outFileName);
 
             // Write the properties to the file without a header comment.
             properties.store(outStream, null);
             
             // Close the stream
             outStream.close();
         }
         catch(Exception e)
         {
         	Debug.warn("PropertyUtil.saveProperty() - Exception", e);
         }
     }
 
	 
    public static void setProperty(String key, String value, Properties properties)
	{
    	try
        {
    		properties.setProperty(key, value);
        }
        catch(Exception e)
        {
        	// Properties rejects null keys and values with an exception, which is logged here
        	// instead of thrown.
        	Debug.warn("PropertyUtil.setProperty() - Exception setting property", e);
        }
    }

    
    public static String getPropertyValue(String key, Properties properties)
	{
    	String value = null;
    	
    	try
        {
    		value = properties.getProperty(key);
        }
        catch(Exception e)
        {
        	Debug.warn("PropertyUtil.getPropertyValue() - Exception getting property:" + key, e);
        }
    	
    	return value;
    }

    
    public static String getPropertiesAsString(Properties properties)
	{
    	String props = null;
    	
    	if(properties != null)
    	{
			StringBuffer result = new StringBuffer();
	        Enumeration<?> e = properties.propertyNames();
	        while(e.hasMoreElements())
	        {
	            String key = (String)e.nextElement();
	            // get() is used rather than getProperty, so defaults that propertyNames() lists
	            // show as null.
	            result.append(key + "=" + properties.get(key) + "\n");
	        }
	        
	        props = result.toString();
    	}
    	
		return props;
    }
    
    
    /**
     * Create a Properties object from the given String. All key/value pairs are
     * assumed to end in a NL.
     * 
     * @param propString String of key/value pairs, with <key>=<value> form and entries ending in NL
     * 
     * @return Properties containing all key/value pairs
     */
    public static Properties createPropertiesFromString(String propString)
    {
    	Properties props = null;
    	
    	if(propString != null)
    	{    	
			props = new Properties();


    		String key;
			String value;
	        int nlPos;
	        int lastPos = 0;
	        
			// Add the key/value pairs one at a time
	        while((nlPos = propString.indexOf("\n",lastPos)) != -1)
	        {
	        	// Text after the last newline is ignored, so a final entry without a trailing
	        	// newline is lost.
	        	String line = propString.substring(lastPos, nlPos);
	        	
	        	// Extract the key and value
	        	int posEqual = line.indexOf("=");
		        if(posEqual != -1)
		        {
		        	key = line.substring(0, posEqual);
		        	// The value runs up to the first "=" only, so "a=b=c" stores key "a" with
		        	// value "b=c". Entries with an empty key or value are skipped, and nothing is
		        	// trimmed.
		        	value = line.substring(posEqual+1, line.length());
			        if(key != null && key.length() > 0 && value != null && value.length() > 0)
			        {
			        	props.setProperty(key, value);
			        }
		        }
	        	
	        	lastPos = nlPos+1;
	        }
    	}
    	
		return props;
    }
	
	
    /**
     * Get the named property and return it as an int
     * 
     * @param properties Properties to find the named property in
     * @param propertyName Name of the property to find
     * @param defaultValue Value to return if the named property does not exist
     * @return Int value of the property if it exists, defaultValue if not
     */
    public static int getPropertyAsInt(Properties properties, String propertyName, int defaultValue)
    {
    	int val = 0;
    	
    	// The default "" makes a missing key and an empty value both fall to defaultValue.
    	String propertyVal = properties.getProperty(propertyName, "");
    	if(propertyVal != null && propertyVal.length() > 0)
    	{
    		try
    		{
    			// Try to parse as an int
    			val = Integer.parseInt(propertyVal);
    		}
    		catch(Exception e)
    		{
    			try
    			{
    				// Try to parse as a float and cast it as an int
    				val = (int)Float.parseFloat(propertyVal);
    			}
    			catch(Exception e1)
    			{
    				val = defaultValue;
    			}
    		}
    	}
    	else
    	{
			val = defaultValue;
    	}
    	
    	return val;
    }
    
    
    /**
     * Get the named property and return it as a float
     * 
     * @param properties Properties to find the named property in
     * @param propertyName Name of the property to find
     * @param defaultValue Value to return if the named property does not exist
     * @return Float value of the property if it exists, defaultValue if not
     */
    public static float getPropertyAsFloat(Properties properties, String propertyName, float defaultValue)
    {
    	float val = 0;
    	
    	String propertyVal = properties.getProperty(propertyName, "");
    	if(propertyVal != null && propertyVal.length() > 0)
    	{
    		// Unlike the int version, text that cannot be parsed throws NumberFormatException
    		// instead of returning the default.
    		val = Float.parseFloat(propertyVal);
    	}
    	else
    	{
			val = defaultValue;
    	}
    	
    	return val;
    }
    
    
    /**
     * Get the named property and return it as a boolean
     * 
     * @param properties Properties to find the named property in
     * @param propertyName Name of the property to find
     * @param defaultValue Value to return if the named property does not exist
     * @return Boolean value of the property if it exists, defaultValue if not
     */
    public static boolean getPropertyAsBoolean(Properties properties, String propertyName, boolean defaultValue)
    {
    	boolean val = false;
    	
    	String propertyVal = properties.getProperty(propertyName, "");
    	if(propertyVal != null && propertyVal.length() > 0)
    	{
        	// Any non-empty value other than "true", ignoring case, gives false, not defaultValue.
        	val = propertyVal.equalsIgnoreCase("true");
    	}
    	else
    	{
			val = defaultValue;
    	}
    	
    	return val;
    }
}
