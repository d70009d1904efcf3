/*
 * Contract for writing state to a string and reading it back.
 */
package valdator.commons.statistic;

import java.io.IOException;

public interface SupportStatusSerializerInterface {
	public String serialize() throws IOException;
	public void deserialize(String elements) throws IOException;
}
