/*
 * Decides whether the hotfix jars shipped under the SAS home differ from the server's copies, and
 * applies them in two steps linked by a hotfixid marker file. The static CheckHotfix finds the SAS
 * home from java.home and the server base from the boot path, compares jars by length only, and
 * copies the marker into the server conf folder when they differ. Later, an instance built with
 * the server home runs updateConfigHotfix. That call sees the marker, copies hq-hotfix.jar into
 * lib, runs HotfixLoader and deletes the marker. Both steps use the same marker when serverHome is
 * the server-5.8.0-EE folder under the server base.
 */
package org.hyperic.bootstrap.EVM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HotfixChecker {
	
    /**
     * Version folder under SASEnvironmentManager, used to build every SAS-side path in this class.
     */
    private static final String evmVer = "2.5";
	private static final Log log = LogFactory.getLog(HotfixChecker.class);
	/**
	 * Root of the server install; updateConfigHotfix resolves the marker and lib/hq-hotfix.jar
	 * against it.
	 */
	private final String serverHome ;
    /**
     * Constructor
     */
	public HotfixChecker(String serverHome) {
		this.serverHome = serverHome;
	}
	
    public static boolean CheckHotfix(String bootpath) {
    	
    	File file ;
        String javaHome = System.getProperty("java.home");    
    	String sasHome = "." ;
    	String serverBase = "" ;
        // The SAS home is taken as the part of java.home before the private JRE folder name; if
        // that name is absent, sasHome stays "." and the paths below resolve relative to the
        // working directory.
        int idx = javaHome.indexOf("SASPrivateJavaRuntimeEnvironment");
        if (idx != -1) {
        	try {
        	    // For java.home /opt/sas/SASPrivateJavaRuntimeEnvironment/jre this keeps
        	    // /opt/sas/, and getCanonicalPath then drops the trailing separator; an
        	    // IOException leaves sasHome at ".".
        	    javaHome = javaHome.substring( 0, idx);
        	    file = new File(javaHome);
      		   if (file.exists()) {
      			 sasHome = file.getCanonicalPath();            			   
      		   }
            } catch (IOException e) {
          	} 
        } 
    	
        try {
         	// The server base is two levels above the boot path, so /base/server-5.8.0-EE/lib
         	// gives /base; if it is missing or cannot be resolved, serverBase stays empty.
         	file = new File(bootpath,"../.."); 
  		   if (file.exists()) {
  			 serverBase = file.getCanonicalPath();            			   
  		   }
        } catch (IOException e) {
        } 

  		// This jar is removed whenever present, whatever the state of the other hotfix files.
  		file = new File(sasHome,"SASEnvironmentManager/"+ evmVer + "/installer/lib/jasypt-1.8.jar") ;
  		if (file.exists()) {
  		 	file.delete();
	    	log.info("    HotfixChecker, removefile: [" + file.getPath() + "]");
	    }
        
  		file = new File(sasHome,"SASEnvironmentManager/"+ evmVer + "/hotfix/hqee-bootstrap-5.8.0.jar") ;
  		if (file.exists()) {
  			File serverFile = new File(serverBase,"server-5.8.0-EE/lib/hqee-bootstrap-5.8.0.jar") ;
  			if ( serverFile.exists() ) {
  	  			// Only lengths are compared, so a replacement jar with the same byte count is
  	  			// treated as already installed.
  	  			if ( file.length() != serverFile.length() ) { 
  	  	  	       // The marker is copied before the wrapper loader is updated; returning true
  	  	  	       // here skips the hq-hotfix.jar check for this call.
  	  	  	       HotfixChecker.CopyHotfixid(sasHome,serverBase) ;
	  	  	  	   HotfixLoader.updateWrapperLoader(serverBase, false);
	  	  	  	   log.warn("    HotfixChecker, the new version hqee-bootstrap-5.8.0.jar was found, please restart EVM server to update it.") ;
	  	  	  	   return true ;
  	  	  	   }
  	  	   }
	    } 
  		
  		file = new File(sasHome,"SASEnvironmentManager/"+ evmVer + "/hotfix/hq-hotfix.jar") ;
  		if (file.exists()) {
  			File serverFile = new File(serverBase,"server-5.8.0-EE/lib/hq-hotfix.jar") ;
  			if ( serverFile.exists() ) {
  	  			// A differing hq-hotfix.jar only gets the marker and the method still returns
  	  			// false; if the server has no copy yet, nothing is done here.
  	  			if ( file.length() != serverFile.length() ) { 
  	  	  	       HotfixChecker.CopyHotfixid(sasHome,serverBase) ;
  	  	  	   }
  	  	   }
  		}

	    return false ;
    }



  	 /**
  	  * Copies the hotfixid marker only when the SAS copy exists and the server copy does not, so
  	  * an existing marker is never overwritten. Returns true whenever it tried the copy, and false
  	  * when the source is missing or the target already exists.
  	  */
  	 private static boolean CopyHotfixid(String sasHome,String serverBase)  {
		  	   
		   File fileIn = new File(sasHome,"SASEnvironmentManager/"+ evmVer + "/hotfix/hotfixid") ;
		   if ( fileIn.exists() ) {
		       File fileOut = new File(serverBase,"server-5.8.0-EE/hq-engine/hq-server/conf/hotfixid") ;
			   if ( !fileOut.exists() ) {
				   FileInputStream fis = null;
				   FileOutputStream fos = null;
				   try {
				       fis = new FileInputStream(fileIn);
				       fos = new FileOutputStream(fileOut);
		               // Only one read is made, so at most 2048 bytes of the marker reach the
		               // target.
		               byte[] buf    = new byte[2048];
		   			   int bytesRead = fis.read(buf);
		   			   // an empty source file yields -1
		   			   if ( bytesRead > 0 ) {
		   		           fos.write(buf, 0, bytesRead) ;
		   			   }
					   // The finally block still runs after this return and closes both streams.
					   return true ;
				   } catch (IOException ex) {

				   }  finally {
				       if ( fis != null ) {
				     	   try {
				     	       fis.close();
				           } catch (IOException ee) {
				           }
				       } 
				       if ( fos  != null ) {
				     	   try {
				     		   fos.close();
				           } catch (IOException ee) {
				           }
				       } 
				   }
				   return true ;
			   }
		   }

		   return false ;
  	 }
 	
   /**
    * Runs only while the hotfixid marker exists; the marker is deleted at the end, so the update
    * happens once per marker. Returns 0, or -1 when a copy fails; the marker then stays for the
    * next start.
    */
   public int updateConfigHotfix()  {
	   int ret = 0 ;
       // This is the same path CopyHotfixid writes when serverHome equals serverBase plus
       // server-5.8.0-EE.
       File id = new File(serverHome,"hq-engine/hq-server/conf/hotfixid");
       if( id.exists() ) {
           String javaHome = System.getProperty("java.home");
           String sasHome = "." ;
           // The SAS home is found the same way as in CheckHotfix, falling back to ".".
           int idx = javaHome.indexOf("SASPrivateJavaRuntimeEnvironment");
           if (idx != -1) {
           	try {
           	    javaHome = javaHome.substring( 0, idx);
           	    
           	    File javaHomeFile = new File(javaHome);
           		   if (javaHomeFile.exists()) {
           			 sasHome = javaHomeFile.getCanonicalPath();            			   
           		   }
               } catch (IOException e) {
             	} 
           }  
           File fileIn = new File(sasHome,"SASEnvironmentManager/"+ evmVer + "/hotfix/hq-hotfix.jar") ;
           if ( fileIn.exists()  ) {
               File fileOut = new File(serverHome,"lib/hq-hotfix.jar") ;
               // A missing server jar, or one whose length differs, triggers the copy; equal
               // lengths skip it.
               if ( !fileOut.exists() || fileIn.length() != fileOut.length() ) {
            	   FileInputStream fis = null;
            	   FileOutputStream fos = null;
            	   try {
                       fis = new FileInputStream(fileIn);
                       // Opening the output truncates any existing lib/hq-hotfix.jar before the
                       // copy starts.
                       fos = new FileOutputStream(fileOut);
                       copyStream(fis, fos);
    	    		   log.info("    HotfixChecker, copyfile: [" + fileOut.getPath() + "]");
                   } catch (IOException ex) {
                	   log.warn("    HotfixChecker, copy failed: [" + fileOut.getPath() + "] " + ex.getMessage());
                	   ret = -1 ;
                   }  finally {
             	       if ( fis != null ) {
             	     	   try {
             	     	       fis.close();
             	           } catch (IOException ee) {
             	           }
             	       } 
             	       if ( fos  != null ) {
             	     	   try {
             	     		   fos.close();
                            } catch (IOException ee) {
                            }
                        } 
           	       }
           	       // A partly written jar is removed and the marker kept, so the next start copies again.
           	       if ( ret != 0 ) {
           	    	   // A null output stream means the target was never opened, so an existing
           	    	   // server jar is left untouched.
           	    	   if ( fos != null ) {
           	    		   fileOut.delete();
           	    	   }
           	    	   return ret ;
           	       }
               }
           }
           // The loader step runs whenever the server jar exists, whether or not it was just
           // copied.
           fileIn = new File(serverHome,"lib/hq-hotfix.jar") ;
           //
           // update the private HotfixLoader
           //
           if ( fileIn.exists()  ) {
               HotfixLoader hfl = new HotfixLoader();
               // The loader is pointed at the SAS hotfix folder, not at serverHome/lib.
               hfl.setHotfixHome(new File(sasHome,"SASEnvironmentManager/"+ evmVer + "/hotfix").getPath());
               hfl.setServerHome(serverHome);
               // A loader failure returns -1 before the marker is deleted, so the whole update
               // runs again next time.
               if ( !hfl.loadHotfix() ) {
            	   return -1 ;
               }
           }
           log.info("    HotfixChecker, removefile: [" + id.getPath() + "]");
           // Deleted only once every copy above has succeeded.
           id.delete();

       }
	    return ret ;
   }
   /**
    * Copies in 2048-byte chunks until read returns -1; a 5000-byte input is written as 2048, 2048
    * and 904 bytes. The caller opens and closes both streams.
    */
   private void copyStream(InputStream is, OutputStream os) throws IOException {
       byte[] buf    = new byte[2048];
       int bytesRead = is.read(buf);
       while (bytesRead != -1) {
           os.write(buf, 0, bytesRead) ;
    	   bytesRead = is.read(buf);
       }
	            
   }

   /**
    * Removes dir/filepath if it exists and logs its path.
    */
   private void deleteFilein(String dir , String filepath)  {

       File file = new File(dir, filepath);
       if (file.exists()) {
    	   file.delete();
    	   log.info("    HotfixChecker, removefile: [" + file.getPath() + "]");
	   }
   } 	
}
