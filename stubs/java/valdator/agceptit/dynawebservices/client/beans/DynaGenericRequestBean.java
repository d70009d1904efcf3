/*
 * Stand-in for the DynaWebservices client library, which no registry serves; written from the
 * calls of DocumentServiceWSUtils and TestSampleReport. A request without properties.
 */
package valdator.agceptit.dynawebservices.client.beans;

public class DynaGenericRequestBean
{
}
