/*
 * Subclass of Sigar that adds only a Windows flag from os.name. A SecurityException while reading
 * the property leaves the name null and the flag false.
 */
package org.hyperic.bootstrap.EVM;

public class Sigar extends org.hyperic.sigar.Sigar {
	 public static final String OS_NAME = getSystemProperty("os.name");
	
	 public static final boolean IS_OS_WINDOWS =  (OS_NAME == null) ? false : OS_NAME.startsWith("Windows") ;
		
     
	 private static String getSystemProperty(String property) {
	        try {
	            return System.getProperty(property);
	        } catch (SecurityException ex) {
	            return null;
	        }
	 }
			

}
