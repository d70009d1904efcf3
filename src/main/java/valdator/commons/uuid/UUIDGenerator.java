/*
 * Produces UUID strings with the com.eaio.uuid library. get lowercases them, while getUUID returns
 * the library's own text. main makes 10000 ids, reports any duplicate and prints the elapsed
 * milliseconds.
 */
package valdator.commons.uuid;

import com.eaio.uuid.UUID;

import java.util.Hashtable;

public class UUIDGenerator {

	public String getUUID() {
		UUID u = new UUID();
		return u.toString();
	}

	public static String get() {
		return new UUID().toString().toLowerCase();
	}

	public static void main(String[] args) {
		UUIDGenerator gen = new UUIDGenerator();

		Hashtable h = new Hashtable();
		long startTime = System.currentTimeMillis();

		for (int i = 0; i < 10000; i++) {
			String u = gen.getUUID();
			if (!h.containsKey(u)) {
				h.put(u, "");
			} else {
				System.out.println("duplicate entry");
			}
		}

		System.out.println("Time: " + (System.currentTimeMillis() - startTime) + "_" + gen.getUUID());
	}

}
