/*
 * Sigar's PTQL process finder, which can also be built from this package's Sigar subclass. It
 * keeps its own Windows flag, computed from os.name the same way OperatingSystem does.
 */
package org.hyperic.bootstrap.EVM;

import org.hyperic.sigar.SigarProxy;

public class ProcessFinder extends org.hyperic.sigar.ptql.ProcessFinder {
	
	
	 public static final String OS_NAME = getSystemProperty("os.name");
	
	 public static final boolean IS_OS_WINDOWS =  (OS_NAME == null) ? false : OS_NAME.startsWith("Windows") ;
	
	
		public ProcessFinder(SigarProxy sigar){
			super(sigar);
		}
		/**
		 * Sigar here resolves to org.hyperic.bootstrap.EVM.Sigar in this package.
		 */
		public ProcessFinder(Sigar sigar){
			super(sigar);
		}

		private static String getSystemProperty(String property) {
	        try {
	            return System.getProperty(property);
	        } catch (SecurityException ex) {
	            return null;
	        }
	 }
			
}
