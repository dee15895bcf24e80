/*
 * Stores objects in a fixed circular array with one spare slot, so fi == li means empty. put
 * writes at li and, when the buffer is full, drops the oldest entry; del nulls a slot in place and
 * leaves a hole. count tracks the non-null entries, and the scans skip holes.
 */
package oracle.evc.toprac;

class Ring {
	final Object sync=new Object();
	private int mx, fi, li, count; //pointers while running
	Object[] arr;
	public Ring(int a) {
		// Capacity is at least 3. One extra slot is allocated, so a = 10 gives 11 slots holding at
		// most 10 entries.
		if(a <= 3) a = 3;
		mx = a+1;
		arr = new Object[mx];
		li = 0;
		fi = 0;
		count = 0;
	}
	public int put(Object o) {
		int p;
		synchronized (sync) {
			// when full, forget the oldest
			p = li;
			count +=1;
			arr[li] = o;
			li =(li +1)% mx;
			// When li catches up with fi, the oldest slot is cleared and fi advances. count drops
			// only if that slot had not already been deleted.
			if(li == fi) {
				if(arr[fi] != null) {
					count -= 1;
					arr[fi] = null;
				}
				fi =(fi +1)% mx;
			}
		}
		return p;
	}
	public boolean del(Object o,int p) {
		boolean bye=false;
		if (0 <= p && p < arr.length) {
		synchronized (sync) {
			// Comparing by identity keeps a stale position from clearing a slot that a newer
			// object now occupies.
			bye = arr[p] == o; //right alert
			if (bye){
				count -= 1;
				arr[p] = null;
		}
		}}
		return bye;
	}

	public int count() {
		return count;
	}
	public int ringlist(String pref, boolean full) {
		//Explain all alerts held and return # listed
		int lc = 0;
		synchronized (sync) {
			// Scans from oldest to newest and skips deleted slots.
			for (int t = fi; t != li; t = (t + 1) % mx) {
				if (arr[t] == null) continue;
				lc += 1; //listed this line
				((Alert) arr[t]).explain(pref, full);
			} //end of ring scan
		}
		return lc;
	}
	public int dump(String pref) {
		int cnt = 0; 
		synchronized (sync) {
		for (int t = fi; t != li; t = (t + 1) % mx) {
			String ss = "<null>";
			if (arr[t] != null) {
				ss = ((Alert) arr[t]).nn();
				cnt += 1;
			}
			System.out.printf("%s %3d [%3d]='%s'\n", pref, cnt, t, ss);
		}}
		return cnt;
	}
	
}
