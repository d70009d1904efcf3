/*
 * Stand-in for the MetaDb client library, which no registry serves; written from the calls of
 * DocumentServiceWSUtils and TestSampleReport. The parameters of a MetaDb connection.
 */
package valdator.agceptit.metadb.client.common;

import java.util.HashMap;
import java.util.Map;

public class MetaDbEnvironment
{
    private final Map<String, String> parameters = new HashMap<String, String>();

    public void setParameter(String name, String value)
    {
        parameters.put(name, value);
    }
}
