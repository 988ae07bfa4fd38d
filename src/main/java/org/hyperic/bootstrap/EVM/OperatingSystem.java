/*
 * Reports the OS name, description, arch, version, data model and CPU endianness through a lazily
 * created singleton. On non-Windows hosts getInstance loads Sigar's OperatingSystem, and each
 * getter delegates to it. On Windows, or before getInstance succeeds, the getters fall back to JVM
 * system properties and the fixed name "Win32". The static Sigar reference is shared with the
 * static isWin32, and main prints every value.
 */
package org.hyperic.bootstrap.EVM;

import java.io.Serializable;

public class OperatingSystem  implements Serializable{
	 /**
	  * Properties are read through getSystemProperty, so a SecurityException gives null rather
	  * than failing class initialization.
	  */
	 public static final String OS_NAME = getSystemProperty("os.name");
	
	 /**
	  * A null name counts as not Windows; "Windows 10" gives true, "Linux" gives false.
	  */
	 public static final boolean IS_OS_WINDOWS =  (OS_NAME == null) ? false : OS_NAME.startsWith("Windows") ;
	
	 public static final String OS_ARCH = getSystemProperty("os.arch");
	 public static final String OS_VERSION = getSystemProperty("os.version");
	 /**
	  * These may be null when the JVM does not set these properties; the getters then return null
	  * on the fallback path.
	  */
	 public static final String OS_DATAMODEL = getSystemProperty("sun.arch.data.model");
	 public static final String OS_CPUENDIAN = getSystemProperty("sun.cpu.endian");

	 /**
	  * Set only by getInstance on a non-Windows host; it stays null on Windows.
	  */
	 private static org.hyperic.sigar.OperatingSystem ossigar=null;

	 private static OperatingSystem instance = null;

	 
	 
	 private OperatingSystem() {
	 }
	 /**
	     * Get a Operating System instance.
	     * 
	     * @return Operating System instance.
	     */
	    public synchronized static OperatingSystem getInstance() {
	        if (instance == null) {
	        	OperatingSystem os = new OperatingSystem();
	        	if ( !IS_OS_WINDOWS ) {
    	    		try {
	        		    ossigar = org.hyperic.sigar.OperatingSystem.getInstance() ;
	                } catch (Exception e) {
	                    throw new IllegalStateException(e.getMessage());
	    			}
	    		}
	    		instance = os;
	        }

	        return instance;
	    }
	    /**
	     * Get the operating system name.
	     * 
	     * @return Operating system name.
	     */
	    public String getName(){
	    	if ( ossigar != null ) {
	    		return ossigar.getName();
	    	} 
	    	// The fallback name matches the one string the fallback isWin32 accepts.
	    	return "Win32";
	    }
	    /**
	     * Get operating system description.
	     * 
	     * @return Operating system description.
	     */
	    public String getDescription(){
	    	if ( ossigar != null ) {
	    		return ossigar.getDescription();
	    	}
	    	return OS_NAME ;
	    }
	    /**
	     * Get operating system arch.
	     * 
	     * @return Operating system arch.
	     */
	    public String getArch(){
	    	if ( ossigar != null ) {
	    		return ossigar.getArch();
	    	}
	    	return OS_ARCH ;
	    }
	    public String getVersion(){
	    	if ( ossigar != null ) {
	    		return ossigar.getVersion();
	    	}
	    	return OS_VERSION ;
	    }
	    public String getDataModel(){
	    	if ( ossigar != null ) {
	    		return ossigar.getDataModel();
	    	}
	    	return OS_DATAMODEL ;
	    }
	    public String getCpuEndian(){
	    	if ( ossigar != null ) {
	    		return ossigar.getCpuEndian();
	    	}
	    	return OS_CPUENDIAN ;
	    }
	    
	    /**
	     * Check whether the given OS name denotes Windows.
	     * @param name Name of the OS to check.
	     * @return True if the supplied name is a Windows name.
	     */
	    public static boolean isWin32(String name) {
	    	// Sigar's check is used only after getInstance has loaded Sigar; until then, only an
	    	// exact "Win32" matches.
	    	if ( OperatingSystem.ossigar != null) {
	    		return org.hyperic.sigar.OperatingSystem.isWin32(name) ;
	    	} 
	    	return "Win32".equals(name) ;
	    }
	    
	    private static String getSystemProperty(String property) {
	        try {
	            return System.getProperty(property);
	        } catch (SecurityException ex) {
	            return null;
	        }
	 }
	    
	 public static void main(String args[]) {
	    	
	    	OperatingSystem os = OperatingSystem.getInstance() ;
	    	
	    	System.out.println("description......" + os.getDescription());
	        System.out.println("name............." + os.getName());
	        System.out.println("version.........." + os.getVersion());
	        System.out.println("arch............." + os.getArch());
	        System.out.println("data model......." + os.getDataModel());
	        System.out.println("cpu endian......." + os.getCpuEndian());
	        System.out.println("is os windows...." + org.hyperic.bootstrap.EVM.OperatingSystem.IS_OS_WINDOWS);
	        System.out.println("isWin32('Win32')." + org.hyperic.bootstrap.EVM.OperatingSystem.isWin32("Win32"));
		   

	 }
}
