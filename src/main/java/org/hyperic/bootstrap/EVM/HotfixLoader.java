package org.hyperic.bootstrap.EVM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Replaces the server's lib jars with the hotfix folder's jars of the same name and another
 * length; jars that the server's lib does not hold are not added.
 */
public class HotfixLoader {

	private static final String evmVer = "2.5";
	private static final Log log = LogFactory.getLog(HotfixLoader.class);
	private String hotfixHome ;
	private String serverHome ;

	public void setHotfixHome(String hotfixHome) {
		this.hotfixHome = hotfixHome;
	}

	public void setServerHome(String serverHome) {
		this.serverHome = serverHome;
	}

	/**
	 * Returns false when a copy failed.
	 */
	public boolean loadHotfix() {
		boolean ok = true ;
		// listFiles gives null when the hotfix folder is missing or is not a folder; nothing is
		// copied then, and the result is true.
		File[] files = new File(hotfixHome).listFiles();
		if ( files == null ) {
			return ok ;
		}
		for (File file : files) {
			File serverFile = new File(serverHome, "lib/" + file.getName());
			// Only .jar files already in the server's lib are considered. A differing length is
			// the only sign of change, so a changed jar of equal length is not copied.
			if ( file.getName().endsWith(".jar") && serverFile.exists() && file.length() != serverFile.length() ) {
				// Deleted and written anew, never written into: the running server may hold it open.
				serverFile.delete();
				try (InputStream is = new FileInputStream(file); OutputStream os = new FileOutputStream(serverFile)) {
					byte[] buf = new byte[2048];
					// read returns -1 at the end, and a short read writes only bytesRead bytes.
					for (int bytesRead = is.read(buf); bytesRead != -1; bytesRead = is.read(buf)) {
						os.write(buf, 0, bytesRead) ;
					}
					log.info("    HotfixLoader, copyfile: [" + serverFile.getPath() + "]");
				} catch (IOException ex) {
					log.warn("    HotfixLoader, copy failed: [" + serverFile.getPath() + "] " + ex.getMessage());
					// One failed copy does not stop the loop; the remaining jars are still tried.
					ok = false ;
				}
			}
		}
		return ok ;
	}

	/**
	 * Puts the hotfix folder's jars into the lib folder that the service wrapper starts the server
	 * from. Unless keepHotfix, the server's hq-hotfix.jar, made for the old bootstrap, is deleted
	 * first, so that updateConfigHotfix copies the new one on the next start.
	 */
	public static void updateWrapperLoader(String serverBase, boolean keepHotfix) {
		String serverHome = new File(serverBase, "server-5.8.0-EE").getPath();
		if ( !keepHotfix ) {
			File file = new File(serverHome, "lib/hq-hotfix.jar");
			if ( file.exists() ) {
				file.delete();
				log.info("    HotfixLoader, removefile: [" + file.getPath() + "]");
			}
		}
		HotfixLoader hfl = new HotfixLoader();
		hfl.setHotfixHome(new File(sasHome(), "SASEnvironmentManager/" + evmVer + "/hotfix").getPath());
		hfl.setServerHome(serverHome);
		hfl.loadHotfix();
	}

	/**
	 * The part of java.home before the private JRE folder name, as HotfixChecker takes it; else
	 * the working directory.
	 */
	private static String sasHome() {
		String sasHome = "." ;
		String javaHome = System.getProperty("java.home");
		// For example, java.home "/opt/sas/SASPrivateJavaRuntimeEnvironment/jre" gives
		// "/opt/sas/", whose canonical path is returned.
		int idx = javaHome.indexOf("SASPrivateJavaRuntimeEnvironment");
		if ( idx != -1 ) {
			File file = new File(javaHome.substring(0, idx));
			try {
				if ( file.exists() ) {
					sasHome = file.getCanonicalPath();
				}
			} catch (IOException e) {
			}
		}
		return sasHome ;
	}
}
