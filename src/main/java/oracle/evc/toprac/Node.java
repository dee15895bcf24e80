/*
 * Keeps one Node per name, registered both in a hash map for lookup and in a name-sorted linked
 * list from allNodes for listing; both are updated under sync. obtain returns the shared local
 * node for a null or empty name, and otherwise creates a node on first use. downmark counts
 * transitions between down and up, and listall prints every node except local.
 */
package oracle.evc.toprac;

import java.util.HashMap;
import java.util.Map;

public class Node {
	static final Object sync = new Object();

	static Map<String,Node> nodes = new HashMap<>();
	/**
	 * nofnodes starts at -1, so local, the first node created, gets nid 0, and listall skips it.
	 */
	static int nofnodes = -1; static Node allNodes = null;
	Node nxnd = null; //ordered by name, linked list
	public String name; boolean down=false;
	int nid, upcnt = 0, downcnt=0;

	Node(String s) {
		name = s;down = false;upcnt=1;downcnt=0;
		synchronized(sync) {
			nodes.put(name, this);
			alfain(allNodes);
			nofnodes ++;
			nid = nofnodes;
		}
	}
	void alfain(Node chain) { // insert into the chain
		Node pr = null;
		while(chain != null) {
			// Stops at the first name greater than this one, so a duplicate name goes after the
			// existing entry; inserting "b" into "a","c" gives "a","b","c".
			if((chain.name).compareTo(name) > 0) break;
			pr = chain; chain = chain.nxnd;
		}
		if(pr == null) {
			nxnd = chain;
			allNodes = this;
		} else {
			nxnd = pr.nxnd;
			pr.nxnd = this;
		}
	}

	public static final Node local = new Node("localnode");
	public static Node obtain(String n) {
		if(n == null || n.length()<1) return local;
		Node t = null;
		synchronized(sync) {
			t = nodes.get(n);
			if(t == null) t = new Node(n);
		}
		return t;
	}

	public final String nn() {
		return name;
	}
	public void downmark(boolean f) {
		// Only changes of state are counted: up to down bumps downcnt, and down to up bumps upcnt,
		// which starts at 1.
		if(f) {
			if(!down) downcnt += 1;
		} else {
			if(down) upcnt += 1;
		}
		down = f;
	}
	public static void listall() {
		synchronized(sync) {
		for(Node t= allNodes;t != null;t = t.nxnd) {
			if(t.nid>0) {
				System.out.printf("\t%3d: Node \"%s\" %s",
					t.nid,t.name,t.down?"Down":"Up");
				// Counts are shown only after a node has gone down or come back more than once.
				if(t.upcnt > 1 || t.downcnt>1)
					System.out.printf(" up count=%d, down count=%d",
						t.upcnt,t.downcnt);
				System.out.println();
			}
		}
		}
	}

	public void dump(String pref) {
		System.out.printf("%s: Node %s\n",pref, nn());
	}
}

// class Node
//======================================================
