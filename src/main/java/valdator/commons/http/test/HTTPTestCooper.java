/*
 * Sends hand-built test messages to two remote endpoints and prints each outgoing body and each
 * reply to standard error. Two tests post XML inquiry and order documents with user credentials,
 * and two send semicolon-separated lines without credentials. Every test method creates its own
 * HTTPUtils, so no state is shared between calls. Within a method the timeout and body are set
 * before sendRequest is called. Errors while sending are printed and swallowed, and main runs only
 * the XML inquiry.
 */
package valdator.commons.http.test;

import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;

public class HTTPTestCooper
{

    public HTTPTestCooper()
    {
    }

    /**
     * Builds an order with two order lines, and only the first line carries a requested delivery
     * date. The method declares Exception because the charset-named getBytes and String
     * constructor sit outside the try and throw a checked encoding exception.
     */
    public void testCooper_order_A2() throws Exception
    {

        String path = "https://orders.tyre-supplier.example/b2b/default.aspx";
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setAuthUser("b2b-user");
        httpUtils.setAuthPassword("CHANGE_ME");

        httpUtils.setTimeout(10000);
        // The text is encoded to UTF-8 bytes and rebuilt from them as UTF-8, so the ü in
        // CustomerReference reaches setBody unchanged.
        String requestBody = new String(("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n" + "<!DOCTYPE order_A2 SYSTEM \"order_A2.dtd\">\n" + "<order_A2>\n" + "  <DocumentID>a2-test</DocumentID>\n" + "  <CustomerReference>\n" + "    <DocumentID>F\u00FCr Kunde xy</DocumentID>\n" + "  </CustomerReference>\n" + "  <BuyerParty>\n" + "    <PartyID>110203a</PartyID>\n" + "    <AgencyCode>91</AgencyCode>\n" + "  </BuyerParty>\n" + "  <OrderLine>\n" + "    <LineID>10</LineID>\n" + "    <OrderedArticle>\n" + "      <ArticleIdentification>\n" + "        <EANUCCArticleID>0029142343806</EANUCCArticleID>\n" + "      </ArticleIdentification>\n" + "      <RequestedDeliveryDate>2007-02-02</RequestedDeliveryDate>\n" + "      <RequestedQuantity>\n" + "        <QuantityValue>50</QuantityValue>\n" + "      </RequestedQuantity>\n"
                + "    </OrderedArticle>\n" + "  </OrderLine>\n" + "  <OrderLine>\n" + "    <LineID>20</LineID>\n" + "      <OrderedArticle>\n" + "        <ArticleIdentification>\n" + "          <EANUCCArticleID>0029142343905</EANUCCArticleID>\n" + "        </ArticleIdentification>\n" + "        <RequestedQuantity>\n" + "          <QuantityValue>1</QuantityValue>\n" + "        </RequestedQuantity>\n" + "      </OrderedArticle>\n" + "  </OrderLine>\n" + "</order_A2>\n")
                .getBytes("UTF-8"), "UTF-8");
        System.err.println("requestBody" + requestBody);

        // The prolog names iso-8859-15 while the Java string holds Unicode characters, so which
        // bytes go on the wire depends on how HTTPUtils encodes the body.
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
     * Uses the same endpoint and credentials as the order test, with the same two articles but no
     * customer reference and no delivery date. The body is a plain literal with no charset
     * conversion, so no checked exception is declared.
     */
    public void testCooper_inquiry_A2()
    {
        String path = "https://orders.tyre-supplier.example/b2b/default.aspx";
        HTTPUtils httpUtils = new HTTPUtils();
        httpUtils.setAuthUser("b2b-user");
        httpUtils.setAuthPassword("CHANGE_ME");

        httpUtils.setTimeout(100000);

        String requestBody = "<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n" + "<!DOCTYPE inquiry_A2 SYSTEM \"inquiry_A2.dtd\">\n" + "<inquiry_A2>\n" + "  <DocumentID>a2-test</DocumentID>\n" + "  <BuyerParty>\n" + "    <PartyID>110203a</PartyID>\n" + "    <AgencyCode>91</AgencyCode>\n" + "  </BuyerParty>\n" + "  <OrderLine>\n" + "    <LineID>10</LineID>\n" + "    <OrderedArticle>\n" + "      <ArticleIdentification>\n" + "        <EANUCCArticleID>0029142343806</EANUCCArticleID>\n" + "      </ArticleIdentification>\n" + "      <RequestedQuantity>\n" + "        <QuantityValue>50</QuantityValue>\n"
                + "      </RequestedQuantity>\n" + "    </OrderedArticle>\n" + "  </OrderLine>\n" + "  <OrderLine>\n" + "    <LineID>20</LineID>\n" + "    <OrderedArticle>\n" + "      <ArticleIdentification>\n" + "        <EANUCCArticleID>0029142343905</EANUCCArticleID>\n" + "      </ArticleIdentification>\n" + "      <RequestedQuantity>\n" + "        <QuantityValue>1</QuantityValue>\n" + "      </RequestedQuantity>\n" + "    </OrderedArticle>\n" + "  </OrderLine>\n" + "</inquiry_A2>\n";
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
     * Sends a header line and one article line, with fields split by semicolons and no
     * authentication set. The reply is printed as text and then as hex.
     */
    public void testInquiryLisa()
    {
        String path = "http://203.0.113.12/roiwebui/ServletBRV_1_0?Supp=cooper";
        HTTPUtils httpUtils = new HTTPUtils();

        httpUtils.setTimeout(1000000);

        String ean = "0029142343806";

        // Appending currentTimeMillis after "A" makes this field differ for runs started at
        // different milliseconds. For a clock value of 1000 the header reads 1;BRV_1.0;20355;A1000
        // followed by a newline.
        String requestBody = "1;BRV_1.0;20355;A" + System.currentTimeMillis() + "\n";
        requestBody += ("1;" + ean + ";" + "4;" + "20070227" + "\n");
        System.err.println("Request : \n" + requestBody + "\n\n");
        httpUtils.setBody(requestBody);

        try
        {
            String response = httpUtils.sendRequest(path);
            System.err.println("Response: \n" + response);
            StringUtils su = new StringUtils();

            // getBytes() without a charset re-encodes the decoded reply in the platform default,
            // so the hex shows that encoding of the string and not necessarily the bytes received.
            System.err.println("Hex: " + su.toHexString(response.getBytes()));
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }

    }

    /**
     * Has the same shape as the line-format inquiry, but the header starts with 2, the request
     * goes to a different Supp value, and 2 follows a different article number.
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
     * Only the XML inquiry runs, so any other test must be called here to be exercised. The catch
     * sees only runtime exceptions because that method declares none, and the closing line prints
     * in either case.
     */
    public static void main(String[] args)
    {
        try
        {
            HTTPTestCooper httpTest = new HTTPTestCooper();
            httpTest.testCooper_inquiry_A2();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }

        System.err.println("Programm ende");
    }
}
