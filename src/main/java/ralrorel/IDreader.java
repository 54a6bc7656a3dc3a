/*
 * Shared front end for a native ID card reader library, loaded from a fixed system path. Each
 * public method forwards to one native call. GetIDcardInfo fills and returns a single IDcardInfo
 * object, which is reused on every call.
 */
package ralrorel;

public final class IDreader {
	static {
		// If the library fails to load, the error escapes class initialization, and getInstance
		// can never succeed.
		System.load("/system/lib/libIDreaderJni.so");
	}
	
	/**
	 * The same object is returned by every GetIDcardInfo call, so a later read overwrites the
	 * fields a caller still holds.
	 */
	private IDcardInfo info;
	
	// idreader is singleton
	private static class IDreaderHolder {
		private static IDreader iDreader = new IDreader();
	}  
	public static IDreader getInstance() {
    return IDreaderHolder.iDreader;
	}  

	
	/**
	 * Calls the native init while the singleton is being built, and ignores its boolean result.
	 */
	private IDreader() {
		// Prevent from being instantiated
		this.init();
		info = new IDcardInfo();
	}
	
	public boolean init()
	{
		return _init();
	}
	public boolean LookForID()
	{
		return _look_for_ID();
	}
	public IDcardInfo GetIDcardInfo()
	{
		// The native int result is ignored, so a failed read returns the object with whatever
		// values it held before.
		_getIDcardInfo(info);
		return info;
	}
	public boolean getPowerState(){
		return _get_power_state();
	}
	public boolean setPowerState(int state){
		return _set_power_state(state);
	}
	public boolean IsItGa499(){
		return _is_it_GA499();
	}
	public boolean close(){
		return _close();
	}
	private native boolean _init();
	private native boolean _look_for_ID();
	private native int _getIDcardInfo(IDcardInfo info);
	private native  boolean _get_power_state();
	private native  boolean _set_power_state(int state);	
	private native boolean _is_it_GA499();
	private native boolean _close();
}
