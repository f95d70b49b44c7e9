/*
 * Asks a native licensing library whether a feature and version can be checked out. Check runs the
 * work on a separate thread and joins it. That thread creates a fresh instance and calls setup,
 * then checkout; checkin runs only if checkout succeeded, and free runs only if setup succeeded.
 * Each step loads the 32- or 64-bit library from the application's bin directory and calls one
 * exported function. Setup and checkout read an exit code from the UInt32 passed first, where zero
 * means success. Check returns true only when checkout succeeded.
 */
package com.api.applications.boxer;

import com.api.framework.util.Debug;
import com.api.framework.util.ObjectsArgThread;
import com.api.framework.util.Platform;
import com.jniwrapper.Library;
import com.jniwrapper.Str;
import com.jniwrapper.UInt32;

import java.io.File;

public class gel
{
	/**
	 * Blocks the caller until the worker thread finishes, and returns false if anything fails on
	 * the way.
	 */
	public boolean Check(String featureID,String version)
	{
		boolean rtn;

		rtn = false;
		try
		{
			ObjectsArgThread executeThread;
			
			// The feature and version travel as thread arguments and are read back with getArg in
			// the same order.
			executeThread = new ObjectsArgThread("gel.Check",featureID,version)
			{
				public void run()
				{
					boolean success;
					gel g;
					String arg1,arg2;

					arg1 = (String)this.getArg(0);
					arg2 = (String)this.getArg(1);
					success = false;
					try
					{
						g = new gel();
						// Free is called only after a successful setup, and checkin only after a
						// successful checkout, so a granted feature is released again at once.
						if(g._startupManager2())
						{
							if(g._checkout2(arg1,arg2))
							{
								success = true;
								g._checkin2();
							}
							g._shutdownManager2();
						}
					}
					catch(Exception e)
					{
					}
					// Always set, even after an exception, so the cast after join has a value to
					// read.
					this.setResult(new Boolean(success));
				}
			};
			executeThread.start();
			executeThread.join();
			// An interrupted join or a missing result lands in the catch below, which leaves rtn
			// false.
			rtn = ((Boolean)executeThread.getResult()).booleanValue();
		}
		catch(Exception e)
		{
			Debug.warn(this,"Check() - Exception executing Check",e);
		}
		return(rtn);
	}

	private boolean _startupManager2()
	{
		boolean rtn;
		
		rtn = false;
		try
		{
			int exitCode;
			Library lib;
			String libName;
			UInt32 exitCodeUInt;
			
			exitCodeUInt = new UInt32();
			// The library name depends on whether the JVM runs in 64-bit mode.
			libName = Platform.getApplicationDir() + File.separator + 
								(Platform.isRunning64BitMode()==false ? "bin\\Lmgr11_GE_32bit" : "bin\\Lmgr11_GE_64bit");
			lib = new Library(libName);
			// The function writes its exit code into exitCodeUInt, and only zero counts as a
			// successful setup.
			lib.getFunction("GE_LM_SETUP").invoke(exitCodeUInt);
			exitCode = (int)exitCodeUInt.getValue();
			if(exitCode==0)
				rtn = true;
		}
		catch(Exception e)
		{
			Debug.warn(this,"setup() - Exception setting up gel",e);
		}
		return(rtn);
	}
	
	private void _shutdownManager2()
	{
		Library lib;
		String libName;
		UInt32 exitCodeUInt;
		
		try
		{
			exitCodeUInt = new UInt32();
			libName = Platform.getApplicationDir() + File.separator + 
								(Platform.isRunning64BitMode()==false ? "bin\\Lmgr11_GE_32bit" : "bin\\Lmgr11_GE_64bit");
			lib = new Library(libName);
			// The exit code from free is not checked; only exceptions are logged.
			lib.getFunction("GE_LM_FREE").invoke(exitCodeUInt);
		}
		catch(Exception e)
		{
			Debug.warn(this,"setup() - Exception shutting down gel",e);
		}
	}

	private boolean _checkout2(String featureID,String version)
	{
		boolean rtn;
		
		rtn = false;
		try
		{
			int exitCode;
			Library lib;
			String libName;
			UInt32 simpleExitCodeUInt;
			Str featureIDStr, versionStr;
			UInt32 v;

			simpleExitCodeUInt = new UInt32(0L);
			featureIDStr = new Str(featureID,false);
			versionStr = new Str(version,false);
			// Passed as the fourth argument, starting at zero; its value is not read afterwards.
			v = new UInt32(0L);
			libName = Platform.getApplicationDir() + File.separator + 
								(Platform.isRunning64BitMode()==false ? "bin\\Lmgr11_GE_32bit" : "bin\\Lmgr11_GE_64bit");
			lib = new Library(libName);
			// Argument order is the exit code, then feature, version and v; a zero exit code means
			// the checkout was granted.
			lib.getFunction("GE_LM_CHECKOUT").invoke(simpleExitCodeUInt,featureIDStr,versionStr,v);
			exitCode = (int)simpleExitCodeUInt.getValue();
			if(exitCode==0)
				rtn = true;
		}
		catch(Exception e)
		{
			Debug.warn(this,"checkout() - Exception checking out",e);
		}
		return(rtn);
	}

	private void _checkin2()
	{
		Library lib;
		String libName;
		UInt32 exitCodeUInt;
		
		try
		{
			exitCodeUInt = new UInt32(0L);
			libName = Platform.getApplicationDir() + File.separator + 
								(Platform.isRunning64BitMode()==false ? "bin\\Lmgr11_GE_32bit" : "bin\\Lmgr11_GE_64bit");
			lib = new Library(libName);
			// As with free, the exit code is ignored and only exceptions are logged.
			lib.getFunction("GE_LM_CHECKIN").invoke(exitCodeUInt);
		}
		catch(Exception e)
		{
			Debug.warn(this,"checkin() - Exception checking out",e);
		}
	}
}
