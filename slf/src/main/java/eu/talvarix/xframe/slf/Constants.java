package eu.talvarix.xframe.slf;

/**
 * logMe writes these values into the a_appl_id and a_log_ver fields of the library's own debug
 * rows.
 */
public final class Constants {

	/**
	 * Application hard-coded identifier.
	 */
	public static final String MY_APPL_ID = "SLF";
	/**
	 * Smart Log Facility current version
	 */

	public static final String MY_LOG_VER = "1.2.6";

	public static final boolean INDENT = false ;
	
	/**
	 * Constants that uniquely identifies the application running SLF
	 */
	public static final String MY_APPNAME = "SLF"; 
	public static final String MY_APPVER = "1.0.0"; 

}
