/*
 * Checks that OperatingSystem reports the same name and arch as Sigar's own OperatingSystem, and
 * how isWin32 treats names.
 */
package org.hyperic.bootstrap.EVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OperatingSystemTest {

	@Test
	public void reportsTheOsThatSigarGives() {
		OperatingSystem os = OperatingSystem.getInstance();
		assertEquals(org.hyperic.sigar.OperatingSystem.getInstance().getName(), os.getName());
		assertEquals(org.hyperic.sigar.OperatingSystem.getInstance().getArch(), os.getArch());
		assertTrue(OperatingSystem.isWin32("Win32"));
		// This assumes the test host is not Windows.
		assertFalse(OperatingSystem.isWin32(os.getName()));
	}
}
