/*
 * Prints the JVM's thread groups as an indented tree: listAllThreads climbs from the calling
 * thread's group to the root, and list prints one group, then its own threads, then recurses into
 * each direct subgroup four spaces deeper.
 */
package oracle.evc.util;

import java.io.PrintStream;

/**
 * Lists the live threads of this JVM, group by group from the root thread group down.
 */
public class ThreadLister {

	public static void listAllThreads(PrintStream out) {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null) root = root.getParent();
		list(out, root, "");
	}

	static void list(PrintStream out, ThreadGroup g, String ind) {
		out.println(new std().a(ind).a("Thread Group: ").a(g.getName())
			.a("  Max Priority: ").a(g.getMaxPriority()).a(g.isDaemon() ? " Daemon" : ""));
		Thread[] t = new Thread[g.activeCount() + 8];
		// Passing false limits enumerate to this group's own threads, because the recursion below
		// reaches the subgroups.
		int n = g.enumerate(t, false);
		for (int i = 0; i < n; i++)
			out.println(new std().a(ind).a("    Thread: ").a(t[i].getName())
				.a("  Priority: ").a(t[i].getPriority()).a(t[i].isDaemon() ? " Daemon" : ""));
		ThreadGroup[] s = new ThreadGroup[g.activeGroupCount() + 4];
		n = g.enumerate(s, false);
		for (int i = 0; i < n; i++) list(out, s[i], ind + "    ");
	}
}
