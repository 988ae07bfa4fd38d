import org.hyperic.bootstrap.EVM.HotfixChecker;
import org.hyperic.bootstrap.EVM.ProcessFinder;
import org.hyperic.bootstrap.EVM.Sigar;

/**
 * What a start does with this library: the hotfix check, the hotfix apply step, then a process
 * lookup. Arguments: the server's lib folder and a PTQL query.
 */
public class Bootstrap {
	public static void main(String[] args) throws Exception {
		String bootpath = args[0];
		if ( HotfixChecker.CheckHotfix(bootpath) ) {
			System.out.println("restart needed");
		} else {
			// The checker takes the server folder one level above lib, the same folder the tests
			// pass.
			int ret = new HotfixChecker(bootpath + "/..").updateConfigHotfix();
			System.out.println("no restart needed; updateConfigHotfix returned " + ret);
		}
		// find takes a PTQL query such as "Pid.Pid.eq=123" and prints one line for each matching
		// pid.
		for (long pid : new ProcessFinder(new Sigar()).find(args[1])) {
			System.out.println("pid " + pid);
		}
	}
}
