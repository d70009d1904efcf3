/*
 * Copies the elements of an object array that are instances of a named class into a new array
 * whose runtime component type is that class. Nulls and elements of other types are skipped, a
 * null input yields an empty array, and Class.forName throws for an unknown name.
 */
package valdator.commons.utils;

import java.lang.reflect.Array;
import java.util.Vector;

public class JavaUtil {

	public Object[] convertArray(Object aInArray[], String className) throws Exception {
		Object aDestArray[] = null;
		Class c = Class.forName(className);
		Vector v = new Vector();

		if (aInArray != null) { // Vector mit den Objekten der richtigen Klasse
								// fuellen
			int len = aInArray.length;
			for (int i = 0; i < len; i++) {
				if ((aInArray[i] != null) && c.isInstance(aInArray[i])) {
					v.addElement(aInArray[i]);
				}
			}

			// Ausgabearray anlegen und mit den Objekten fuellen
			len = v.size();
			// Array.newInstance creates a typed array, so the caller can cast the result to, for
			// example, String[].
			aDestArray = (Object[]) Array.newInstance(c, len);
			for (int i = 0; i < len; i++) {
				aDestArray[i] = v.elementAt(i);
			}
		} else
			aDestArray = (Object[]) Array.newInstance(c, 0);

		return (aDestArray);
	}

}
