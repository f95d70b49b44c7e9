/*
 * Checks a platform-specific native library against a fixed MD5 digest and loads it only when
 * every byte matches, so that the native Message and Check methods can be called. The static
 * initializer picks the library path and the expected digest from the os.name and
 * sun.arch.data.model system properties. It hashes the file through createChecksum, then compares
 * the lengths and then each byte. Any failure, including a missing file, is caught and printed, so
 * class loading still completes, but calls to the native methods then fail with
 * UnsatisfiedLinkError.
 */
package com.api.applications.boxer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The Class APIL.
 */
public final class APIL{
    
    /** The Constant magicso. CHK file checks (so)*/
    private static final byte[] magicso = {(byte)0xBA, (byte)0x72, (byte)0xB4, (byte)0xA8, (byte)0xEC, (byte)0xBD, (byte)0x00, (byte)0x96, (byte)0x97, (byte)0xFF, (byte)0xBC, (byte)0x55, (byte)0x8C, (byte)0x4C, (byte)0xE4, (byte)0x73};    
    
    /** The Constant magicdll32. CHK file checks (dll32)*/
    private static final byte[] magicdll32 = {(byte)0x9B, (byte)0xF2, (byte)0x28, (byte)0x1B, (byte)0x3C, (byte)0x39, (byte)0xA6, (byte)0x73, (byte)0xFE, (byte)0x6B, (byte)0x46, (byte)0x38, (byte)0xB5, (byte)0xD7, (byte)0x9F, (byte)0xF1};    
    
    /** The Constant magicdll64. CHK file checks (dll64)*/
    private static final byte[] magicdll64 = {(byte)0x0C, (byte)0x2B, (byte)0xA6, (byte)0xD9, (byte)0xC2, (byte)0xDB, (byte)0x49, (byte)0x30, (byte)0xFB, (byte)0x8D, (byte)0x00, (byte)0x82, (byte)0x22, (byte)0xE7, (byte)0x73, (byte)0xAE};   
    
    /**
     * Verifies the MD5 checksum of the native library and loads it.
     */
    static{
    	    String apilChkFile, apilLibFile;
    	    byte[] magic;
        // Any os.name that begins with "win", in any letter case, takes the Windows branch, and
        // every other system uses the .so path and its digest.
        if(System.getProperty("os.name").toLowerCase().startsWith("win")){
            // A data model containing "64" selects the x64 DLL and its digest, and any other
            // value, such as "32", selects the Win32 pair.
            boolean isX64Lib=System.getProperty("sun.arch.data.model").contains("64");
            apilChkFile=isX64Lib?"./bin/APIL_x64.dll":"./bin/APIL_Win32.dll";
            apilLibFile=isX64Lib?"./bin/APIL_x64":"./bin/APIL_Win32";
            magic=isX64Lib?magicdll64:magicdll32;
        }else{
            apilChkFile="./bin/libAPIL.so";
            apilLibFile="./bin/libAPIL";
            magic=magicso;
        }
        try{
            byte[] b = createChecksum(apilChkFile);
            // The length is checked first so that the byte loop can never index past the end of
            // magic.
            if(b.length!=magic.length)throw new Exception("Invalid Length");
            for(int i=0; i < b.length; i++) {
            	    if(b[i]!=magic[i])
            	    		throw new Exception("Invalid byte");
			}
            // System.load requires an absolute path, so the relative ./bin path is resolved
            // against the working directory first.
            System.load(new File(apilChkFile).getAbsolutePath());
        }catch(Exception e){
            // The error is only printed, so no exception escapes the static initializer.
            System.out.println("Could not load License: "+e.toString());
        }
    }
    
    /**
     * Native license message.
     * @return message
     */
    public native String Message();
    
    /**
     * Native license check.
     * @return boolean trusted or not
     */
    public native boolean Check(String keycode, String company, String product, boolean soft);
    
    @SuppressWarnings("unused")
	private static byte[] createChecksum(String filename) throws Exception {
	 // Streams the file through an MD5 digest in chunks of 1024 bytes, and read returns -1 at end
	 // of file to end the loop.
	 InputStream fis =  new FileInputStream(filename);
	 byte[] buffer = new byte[1024]; 
	 MessageDigest complete = MessageDigest.getInstance("MD5");
	 int numRead;
		do {
			   numRead = fis.read(buffer);
			   if (numRead > 0) {
				   complete.update(buffer, 0, numRead);
			   }
			 } while (numRead != -1);
		fis.close();
		return complete.digest();
	   }	  
    @SuppressWarnings("unused")
	     private static String getMD5Checksum(String filename) throws Exception {
		  byte[] b = createChecksum(filename);
		  String result = "";	 
		  for (int i=0; i < b.length; i++) {
		    // Adding 0x100 always gives three hex digits, and substring(1) drops the leading 1
		    // while keeping the zero pad, so byte 0x0A becomes 0x10A, then "10a", then "0a".
		    result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
		  }
		  return result;
		}
   }
