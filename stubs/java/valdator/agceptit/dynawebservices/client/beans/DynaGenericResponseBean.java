/*
 * Stand-in for the DynaWebservices client library, which no registry serves; written from the
 * calls of DocumentServiceWSUtils and TestSampleReport. An answer without properties.
 */
package valdator.agceptit.dynawebservices.client.beans;

public class DynaGenericResponseBean
{
}
