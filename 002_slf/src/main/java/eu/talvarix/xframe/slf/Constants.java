package eu.talvarix.xframe.slf;

/**
 * Compile-time constants: classes that reference them get the values inlined, so a change needs
 * those classes recompiled.
 */
public class Constants {

	public static final boolean INDENT = false ;
	
	/**
	 * Constants that uniquely identifies the application running SLF
	 */
	public static final String MY_APPNAME = "SLF"; 
	public static final String MY_APPVER = "1.0.0"; 
}
