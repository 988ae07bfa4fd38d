/*
 * Drives HotfixChecker over a small SASEnvironmentManager tree built in the working directory,
 * then reads files back to see what it did. Each jar holds a short string, so a changed jar also
 * has a changed length. The CheckHotfix tests check when it asks for a restart and which files it
 * copies or deletes. The updateConfigHotfix test checks that the hotfix is applied only while the
 * hotfixid marker is present.
 */
package org.hyperic.bootstrap.EVM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs in surefire's working directory (target/work): java.home is not the private runtime, so
 * the hotfix code finds SASEnvironmentManager there.
 */
public class HotfixCheckerTest {

	/**
	 * These paths are relative, so they resolve against the working directory.
	 */
	private static final String HOTFIX = "SASEnvironmentManager/2.5/hotfix/";
	private static final String SERVER = "SASEnvironmentManager/server-5.8.0-EE/";
	private static final String MARKER = SERVER + "hq-engine/hq-server/conf/hotfixid";

	@Before
	public void clean() throws IOException {
		Path root = Paths.get("SASEnvironmentManager");
		if (Files.exists(root)) {
			try (Stream<Path> paths = Files.walk(root)) {
				// Reverse order deletes each child before its parent, because File.delete leaves a
				// folder in place while it still holds entries.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		// Each test starts with the server tree present down to conf, but with no marker file.
		Files.createDirectories(Paths.get(MARKER).getParent());
	}

	@Test
	public void newBootstrapIsPutInPlaceAndAsksForOneRestart() throws IOException {
		// This jar is 8 bytes, against 4 in the server lib, so the two bootstrap jars differ.
		put(HOTFIX + "hqee-bootstrap-5.8.0.jar", "boot-new");
		put(HOTFIX + "hq-hotfix.jar", "hotfix-new");
		put(HOTFIX + "hotfixid", "id");
		put("SASEnvironmentManager/2.5/installer/lib/jasypt-1.8.jar", "j");
		put(SERVER + "lib/hqee-bootstrap-5.8.0.jar", "boot");
		put(SERVER + "lib/hq-hotfix.jar", "hotfix");

		assertTrue(HotfixChecker.CheckHotfix(SERVER + "lib"));
		assertEquals("id", text(MARKER));
		assertEquals("boot-new", text(SERVER + "lib/hqee-bootstrap-5.8.0.jar"));
		// The server's old hq-hotfix.jar is deleted, not replaced, and so is the installer's
		// jasypt jar.
		assertNull(text(SERVER + "lib/hq-hotfix.jar"));
		assertNull(text("SASEnvironmentManager/2.5/installer/lib/jasypt-1.8.jar"));
		// the next start finds the bootstrap equal: no restart loop
		assertFalse(HotfixChecker.CheckHotfix(SERVER + "lib"));
	}

	@Test
	public void differingHotfixJarOnlyDropsTheMarker() throws IOException {
		put(SERVER + "lib/hqee-bootstrap-5.8.0.jar", "boot");
		put(SERVER + "lib/hq-hotfix.jar", "hotfix");
		// With no hotfix folder at all, no restart is asked for and no marker appears.
		assertFalse(HotfixChecker.CheckHotfix(SERVER + "lib"));
		assertNull(text(MARKER));

		// The bootstrap content is the same here, so only hq-hotfix.jar differs.
		put(HOTFIX + "hqee-bootstrap-5.8.0.jar", "boot");
		put(HOTFIX + "hq-hotfix.jar", "hotfix-new");
		put(HOTFIX + "hotfixid", "id");
		assertFalse(HotfixChecker.CheckHotfix(SERVER + "lib"));
		assertEquals("id", text(MARKER));
		// Neither server jar is touched; only the marker is copied.
		assertEquals("boot", text(SERVER + "lib/hqee-bootstrap-5.8.0.jar"));
		assertEquals("hotfix", text(SERVER + "lib/hq-hotfix.jar"));
	}

	@Test
	public void updateConfigHotfixAppliesTheHotfixOncePerMarker() throws IOException {
		put(HOTFIX + "hq-hotfix.jar", "hotfix-new");
		put(HOTFIX + "other.jar", "other-new");
		put(HOTFIX + "extra.jar", "extra");
		put(SERVER + "lib/other.jar", "other");

		new HotfixChecker(SERVER).updateConfigHotfix();
		assertNull(text(SERVER + "lib/hq-hotfix.jar"));

		put(MARKER, "id");
		// a full disk: the copy fails, its partial jar goes, the marker stays for the next start
		Files.createSymbolicLink(Paths.get(SERVER + "lib/hq-hotfix.jar"), Paths.get("/dev/full"));
		assertEquals(-1, new HotfixChecker(SERVER).updateConfigHotfix());
		// NOFOLLOW_LINKS checks for the link itself, since the link's target exists.
		assertFalse(Files.exists(Paths.get(SERVER + "lib/hq-hotfix.jar"), LinkOption.NOFOLLOW_LINKS));
		assertEquals("other", text(SERVER + "lib/other.jar"));
		assertEquals("id", text(MARKER));

		// On this run, hq-hotfix.jar is copied even though the server lib lacks it, extra.jar is
		// still not added, and the marker is removed.
		assertEquals(0, new HotfixChecker(SERVER).updateConfigHotfix());
		assertEquals("hotfix-new", text(SERVER + "lib/hq-hotfix.jar"));
		assertEquals("other-new", text(SERVER + "lib/other.jar"));
		assertNull(text(SERVER + "lib/extra.jar"));
		assertNull(text(MARKER));
	}

	private static void put(String path, String content) throws IOException {
		Files.createDirectories(Paths.get(path).getParent());
		Files.write(Paths.get(path), content.getBytes("UTF-8"));
	}

	/**
	 * Returning null for a missing file lets assertNull check that a file was deleted or never
	 * made.
	 */
	private static String text(String path) throws IOException {
		return Files.exists(Paths.get(path)) ? new String(Files.readAllBytes(Paths.get(path)), "UTF-8") : null;
	}
}
