/*
 * Posts an XML inquiry and then an XML order to one HTTPS endpoint with user credentials, and
 * prints each body and reply to standard error. Each method builds its own HTTPUtils and sets
 * credentials, timeout and body before sendRequest. Articles are identified by manufacturer
 * article codes, and both documents declare UTF-8 in their prolog. Send errors are printed, and
 * the run continues.
 */
package valdator.commons.http.test;

import valdator.commons.http.HTTPUtils;

public class HTTPTestLemon42
{

    public HTTPTestLemon42()
    {
    }

    /**
     * Builds two order lines plus a customer reference. The ü is a literal character rather than
     * an escape, so the compiled string depends on the source encoding given to javac. Exception
     * is declared because the charset-named conversion sits outside the try.
     */
    public void testLemon42_order_A2() throws Exception
    {

        String path = "https://www.wheel-supplier.example";
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setAuthUser("wheels-user");
        httpUtils.setAuthPassword("CHANGE_ME");

        httpUtils.setTimeout(10000);
        
        // Articles are identified by ManufacturersArticleID rather than EAN. The UTF-8 round trip
        // decodes as UTF-8, so the ü survives.
        String requestBody = new String(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
        		"<!DOCTYPE order_A2 SYSTEM \"order_A2.dtd\">\n" + 
        		"<order_A2>\n" + 
        		"  <DocumentID>a2-test</DocumentID>\n" + 
        		"  <CustomerReference>\n" + 
        		"    <DocumentID>Für Kunde xy</DocumentID>\n" + 
        		"  </CustomerReference>\n" + 
        		"  <BuyerParty>\n" + 
        		"    <PartyID>9000300</PartyID>\n" + 
        		"    <AgencyCode>91</AgencyCode>\n" + 
        		"  </BuyerParty>\n" + 
        		"  <OrderLine>\n" + 
        		"    <LineID>10</LineID>\n" + 
        		"    <OrderedArticle>\n" + 
        		"      <ArticleIdentification>\n" + 
        		"        <ManufacturersArticleID>AA88</ManufacturersArticleID>\n" + 
        		"      </ArticleIdentification>\n" + 
        		"      <RequestedQuantity>\n" + 
        		"        <QuantityValue>50</QuantityValue>\n" + 
        		"      </RequestedQuantity>\n" + 
        		"    </OrderedArticle>\n" + 
        		"  </OrderLine>\n" + 
        		"  <OrderLine>\n" + 
        		"    <LineID>20</LineID>\n" + 
        		"      <OrderedArticle>\n" + 
        		"        <ArticleIdentification>\n" + 
        		"          <ManufacturersArticleID>ZJV2</ManufacturersArticleID>\n" + 
        		"        </ArticleIdentification>\n" + 
        		"        <RequestedQuantity>\n" + 
        		"          <QuantityValue>1</QuantityValue>\n" + 
        		"        </RequestedQuantity>\n" + 
        		"      </OrderedArticle>\n" + 
        		"  </OrderLine>\n" + 
        		"</order_A2>\n")
                .getBytes("UTF-8"), "UTF-8");
        
        // The body is printed before sending, so it is on record even when the request fails.
        System.err.println("requestBody" + requestBody);

        httpUtils.setBody(requestBody);

        try
        {
            System.err.println("Response Order:\n" + httpUtils.sendRequest(path));
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Uses the same buyer and articles as the order but has no customer reference. The body is a
     * plain literal, so there is no checked exception to declare, and send errors are caught
     * locally.
     */
    public void testLemon42_inquiry_A2()
    {
        String path = "https://www.wheel-supplier.example";
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setAuthUser("wheels-user");
        httpUtils.setAuthPassword("CHANGE_ME");

        httpUtils.setTimeout(10000);

        String requestBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
        		"<!DOCTYPE inquiry_A2 SYSTEM \"inquiry_A2.dtd\">\n" + 
        		"<inquiry_A2>\n" + 
        		"  <DocumentID>a2-test</DocumentID>\n" + 
        		"  <BuyerParty>\n" + 
        		"    <PartyID>9000300</PartyID>\n" + 
        		"    <AgencyCode>91</AgencyCode>\n" + 
        		"  </BuyerParty>\n" + 
        		"  <OrderLine>\n" + 
        		"    <LineID>10</LineID>\n" + 
        		"    <OrderedArticle>\n" + 
        		"      <ArticleIdentification>\n" + 
        		"        <ManufacturersArticleID>AA88</ManufacturersArticleID>\n" + 
        		"      </ArticleIdentification>\n" + 
        		"      <RequestedQuantity>\n" + 
        		"        <QuantityValue>50</QuantityValue>\n" + 
        		"      </RequestedQuantity>\n" + 
        		"    </OrderedArticle>\n" + 
        		"  </OrderLine>\n" + 
        		"  <OrderLine>\n" + 
        		"    <LineID>20</LineID>\n" + 
        		"    <OrderedArticle>\n" + 
        		"      <ArticleIdentification>\n" + 
        		"        <ManufacturersArticleID>ZJV2</ManufacturersArticleID>\n" + 
        		"      </ArticleIdentification>\n" + 
        		"      <RequestedQuantity>\n" + 
        		"        <QuantityValue>1</QuantityValue>\n" + 
        		"      </RequestedQuantity>\n" + 
        		"    </OrderedArticle>\n" + 
        		"  </OrderLine>\n" + 
        		"</inquiry_A2>\n";
        
        System.err.println("requestBody" + requestBody);

        httpUtils.setBody(requestBody);

        try
        {
            System.err.println("Response: " + httpUtils.sendRequest(path));
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    /**
     * The inquiry runs before the order. The try is required because testLemon42_order_A2 declares
     * Exception, and an encoding failure there is printed here. The closing line prints in every
     * case.
     */
    public static void main(String[] args)
    {
        try
        {
            HTTPTestLemon42 httpTest = new HTTPTestLemon42();
            httpTest.testLemon42_inquiry_A2();
            httpTest.testLemon42_order_A2();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }

        System.err.println("Programm ende");
    }
}
