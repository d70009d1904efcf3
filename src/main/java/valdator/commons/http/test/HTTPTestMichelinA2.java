/*
 * Holds four request tests. An XML order and two semicolon-format requests use the same endpoints
 * and bodies as in HTTPTestCooper. An XML inquiry is posted with its own credentials to a
 * different servlet over plain HTTP. Each method builds its own HTTPUtils and sets timeout and
 * body before sendRequest, and errors while sending are printed, not rethrown. main runs only the
 * XML inquiry.
 */
package valdator.commons.http.test;

import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;

public class HTTPTestMichelinA2
{

    public HTTPTestMichelinA2()
    {
    }

    /**
     * Uses the same endpoint, credentials and order document as the order test in HTTPTestCooper.
     * Exception is declared for the checked encoding exception of the charset-named conversion,
     * which sits outside the try.
     */
    public void testCooper_order_A2() throws Exception
    {

        String path = "https://orders.tyre-supplier.example/b2b/default.aspx";
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setAuthUser("b2b-user");
        httpUtils.setAuthPassword("CHANGE_ME");

        httpUtils.setTimeout(10000);
        // Rebuilt from its UTF-8 bytes as UTF-8, so the ü arrives unchanged.
        String requestBody = new String(("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n" + "<!DOCTYPE order_A2 SYSTEM \"order_A2.dtd\">\n" + "<order_A2>\n" + "  <DocumentID>a2-test</DocumentID>\n" + "  <CustomerReference>\n" + "    <DocumentID>F\u00FCr Kunde xy</DocumentID>\n" + "  </CustomerReference>\n" + "  <BuyerParty>\n" + "    <PartyID>110203a</PartyID>\n" + "    <AgencyCode>91</AgencyCode>\n" + "  </BuyerParty>\n" + "  <OrderLine>\n" + "    <LineID>10</LineID>\n" + "    <OrderedArticle>\n" + "      <ArticleIdentification>\n" + "        <EANUCCArticleID>0029142343806</EANUCCArticleID>\n" + "      </ArticleIdentification>\n" + "      <RequestedDeliveryDate>2007-02-02</RequestedDeliveryDate>\n" + "      <RequestedQuantity>\n" + "        <QuantityValue>50</QuantityValue>\n" + "      </RequestedQuantity>\n"
                + "    </OrderedArticle>\n" + "  </OrderLine>\n" + "  <OrderLine>\n" + "    <LineID>20</LineID>\n" + "      <OrderedArticle>\n" + "        <ArticleIdentification>\n" + "          <EANUCCArticleID>0029142343905</EANUCCArticleID>\n" + "        </ArticleIdentification>\n" + "        <RequestedQuantity>\n" + "          <QuantityValue>1</QuantityValue>\n" + "        </RequestedQuantity>\n" + "      </OrderedArticle>\n" + "  </OrderLine>\n" + "</order_A2>\n")
                .getBytes("UTF-8"), "UTF-8");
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
     * Inquires about a single article line whose requested delivery date is eight digits without
     * hyphens, unlike the order test. The DocumentID is inquiry_A2 instead of a2-test.
     */
    public void testMichelin_inquiry_A2()
    {
        String path = "http://www.tyre-portal.example/SupplierA2/AdhocA2XMLServlet";
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setAuthUser("portal-user");
        httpUtils.setAuthPassword("CHANGE_ME");

        httpUtils.setTimeout(100000);
        // The prolog declares iso-8859-15, but this body holds only ASCII characters, so that
        // charset and UTF-8 give it identical bytes.
        String requestBody = "<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n" + 
        "<!DOCTYPE inquiry_A2 SYSTEM \"inquiry_A2.dtd\">\n" + 
        "<inquiry_A2>\n" + 
        "  <DocumentID>inquiry_A2</DocumentID>\n" + 
        "  <BuyerParty>\n" + 
        "    <PartyID>D222534</PartyID>\n" + 
        "    <AgencyCode>91</AgencyCode>\n" + 
        "  </BuyerParty>\n" + 
        "  <OrderLine>\n" + 
        "    <LineID>10</LineID>\n" + 
        "    <OrderedArticle>\n" + 
        "      <ArticleIdentification>\n" + 
        "        <EANUCCArticleID>3528701619002</EANUCCArticleID>\n" + 
        "      </ArticleIdentification>\n" + 
        "      <RequestedDeliveryDate>20070716</RequestedDeliveryDate>\n" + 
        "      <RequestedQuantity>\n" + 
        "        <QuantityValue>50</QuantityValue>\n" + 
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
     * Sends a line-format inquiry without credentials, with the same endpoint and fields as
     * testInquiryLisa in HTTPTestCooper.
     */
    public void testInquiryLisa()
    {
        String path = "http://203.0.113.12/roiwebui/ServletBRV_1_0?Supp=cooper";
        HTTPUtils httpUtils = new HTTPUtils();

        httpUtils.setTimeout(1000000);

        String ean = "0029142343806";

        // For a clock value of 1700 the first line becomes 1;BRV_1.0;20355;A1700 and a newline.
        // The article line then joins 1, the EAN, 4 and a fixed eight-digit value with semicolons.
        String requestBody = "1;BRV_1.0;20355;A" + System.currentTimeMillis() + "\n";
        requestBody += ("1;" + ean + ";" + "4;" + "20070227" + "\n");
        System.err.println("Request : \n" + requestBody + "\n\n");
        httpUtils.setBody(requestBody);

        try
        {
            String response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();

            // Without a charset argument, getBytes re-encodes the decoded reply in the platform
            // default, so the hex may differ from the bytes actually received.
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }

    }

    /**
     * Matches the line-format order in HTTPTestCooper: the header starts with 2, it targets a
     * different Supp value, and it names a different article.
     */
    public void testOrderLisa()
    {
        String path = "http://203.0.113.12/roiwebui/ServletBRV_1_0?Supp=ctb10";
        HTTPUtils httpUtils = new HTTPUtils();

        httpUtils.setTimeout(1000000);

        String ean = "0029142644323";

        String requestBody = "2;BRV_1.0;1111;A" + System.currentTimeMillis() + "\n";
        requestBody += ("1;" + ean + ";" + "2;" + "20070228" + "\n");
        System.err.println("Request : \n" + requestBody + "\n\n");
        httpUtils.setBody(requestBody);

        try
        {
            String response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();

            System.err.println("Hex: " + su.toHexString(response.getBytes()));
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }

    }

    /**
     * Only the portal inquiry runs. The catch can see only runtime exceptions, and the closing
     * line prints in every case.
     */
    public static void main(String[] args)
    {
        try
        {
            HTTPTestMichelinA2 httpTest = new HTTPTestMichelinA2();
            httpTest.testMichelin_inquiry_A2();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }

        System.err.println("Programm ende");
    }
}
