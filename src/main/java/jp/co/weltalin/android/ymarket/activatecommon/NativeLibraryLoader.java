/*
 * Loads a native library whose name a subclass supplies, but only on ABIs containing "armeabi",
 * and records the outcome in isLoaded so subclasses can check it before making native calls.
 */
package jp.co.weltalin.android.ymarket.activatecommon;

import android.os.Build;

public abstract class NativeLibraryLoader 
{
	private String libraryName = null;
	private String libraryPath = null;
	private boolean isLoaded = false;
	
	protected abstract String getLibraryName();
	
	protected final boolean isLoaded()
	{
		return isLoaded;
	}
	
	protected final void loadLibrary()
	{
		final String abi = Build.CPU_ABI;
		// indexOf matches both "armeabi" and "armeabi-v7a"; any other ABI, such as x86, ends with
		// isLoaded false.
		if (abi.indexOf("armeabi") >= 0)
		{
			final String nativeLoader = getLibraryName();
			libraryName = nativeLoader;
			libraryPath = null;   		// = null then loadLibrary
		}
		else
		{
			// armeabi以外は非対応
			libraryName = null;
			libraryPath = null;
		}

		if (libraryName != null)
		{
			try
			{
				// With a null path, loadLibrary maps the name to lib<name>.so in the app's native
				// library directories.
				if (libraryPath == null)
				{
					System.loadLibrary(libraryName);
				}
				else
				{
					System.load( libraryPath + "/lib" + libraryName + ".so");
				}
				isLoaded = true;
			}
			catch (Error e)
			{
				isLoaded = false;
			}
		}
		else
		{
			isLoaded = false;
		}
	}
	
}
