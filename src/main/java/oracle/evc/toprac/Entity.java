package oracle.evc.toprac;

import java.util.Map;

//alertable entity.
class Entity {
	Node on;
	String kind, name; //of given particular Object
	Ring aring; // circular buffer of recent alerts
	int total = 0; // how many alerts were for this object
	int held = 0;
	Map holder=null; 
	private Entity(String k, String n, Params P) {
		kind = k;
		name = n;
		aring = new Ring(P.alerts_max);
	}

	/**
	 * The key is k+'+'+n, the same key that oust rebuilds from kind and name. One lock on
	 * Entity.class covers every pool.
	 */
	public static Entity obtain(Params P, Map<String, Entity> A, String k, String n) {
		// gets existing record from pool or allocates new
		String key = k + '+' + n;
		Entity e = null;
		synchronized(Entity.class) {
			e = A.get(key);
			if (e == null) {
				e = new Entity(k, n, P);
				A.put(key, e);
				e.holder = A;
			}
		} //Kinds and names lock
		return e;
	}

	public int add(Object al) {
		// Returns the ring slot for a later delalert. held is reread because put may drop the
		// oldest alert.
		int p = aring.put(al);
		held = aring.count();
		total += 1;
		return p;
	}

	/**
	 * Returns the count still held. The count is unchanged when slot p no longer holds al.
	 */
	public int delalert(Object al, int p) {
		if (aring.del(al, p))
			held = aring.count();
		return held;
	}

	public void oust() { // unhook this entity from the pool
		synchronized(Entity.class) {
			holder.remove(kind + '+' + name);
		}
	}

	public String nn() {
		return kind + "--" + name;
	}
}
