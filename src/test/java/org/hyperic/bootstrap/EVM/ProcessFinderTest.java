/*
 * Runs a PTQL query for this JVM's own pid through ProcessFinder and expects exactly that pid; a
 * malformed query must raise SigarException.
 */
package org.hyperic.bootstrap.EVM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.hyperic.sigar.SigarException;
import org.junit.Test;

public class ProcessFinderTest {

	@Test
	public void findsThisJvmByPidAndRejectsAMalformedQuery() throws SigarException {
		Sigar sigar = new Sigar();
		try {
			ProcessFinder finder = new ProcessFinder(sigar);
			long pid = sigar.getPid();
			assertArrayEquals(new long[] { pid }, finder.find("Pid.Pid.eq=" + pid));
			assertThrows(SigarException.class, () -> finder.find("Pid.Pid"));
		} finally {
			// The Sigar instance is closed even when an assertion fails.
			sigar.close();
		}
	}
}
