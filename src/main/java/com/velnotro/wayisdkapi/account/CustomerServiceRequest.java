/*
 * Posts a support-center form to a fixed web service with Basic Auth and turns its XML reply into
 * a CustomerServiceResponseData. The nine form fields go into a map, are logged when logging is
 * on, and are sent through HttpRequester. Its success callback parses the body as XML, fills
 * retval and msg from the Retval and MESSAGE elements, and hands the result to the listener.
 * Transport failures and parse failures both reach the listener's failure.
 */
package com.velnotro.wayisdkapi.account;

import android.annotation.SuppressLint;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.CustomerServiceResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkapi.object.HttpRequester;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressLint("HandlerLeak")
public class CustomerServiceRequest {

    /**
     * 客服中心，透過BasicAuth進行驗證
     *
     * @param gameid
     * @param username
     * @param usertel
     * @param usermail
     * @param game
     * @param servername
     * @param charname
     * @param gameuid
     * @param qcontent
     * @param callbackListener
     */
    public static void submitCrmRecord(final String gameid, final String username, final String usertel, final String usermail,
                                       final String game, final String servername, final String charname, final String gameuid,
                                       final String qcontent, final CallbackListener.OnCustomerServiceCenterListener callbackListener) {
        // The URL is fixed and does not use basePath, so runTest does not redirect it.
        final String url = "https://www.portal.example/service/ws/AddCrm/service3.asmx/AddCrm";
        WayiLibManager.setLog(url);

        Map<String, String> params = new HashMap();
        params.put("GameId", gameid);
        params.put("UserName", username);
        params.put("UserTel", usertel);
        params.put("UserMail", usermail);
        params.put("Game", game);
        params.put("ServerName", servername);
        params.put("CharName", charname);
        params.put("GameUID", gameuid);
        params.put("QContent", qcontent);

        // Unlike PayLogRequest, nothing is masked here, so all nine fields, including phone and
        // mail, appear in the log when logging is on.
        WayiLibManager.setLog(params);

        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void failure(final ResponseData data) {
                WayiLibManager.setLog(data.msg);

                if (callbackListener != null)
                    callbackListener.failure(data);
            }

            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);

                    CustomerServiceResponseData customerServiceResponseData = new CustomerServiceResponseData();

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // 禁止DOCTYPE，避免外部實體；解析器不支援此設定時略過
                    try {
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder db = factory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(responseData.msg));

                    Document doc = db.parse(is);
                    // code is set to 1 once the XML parses, whatever Retval says, so the service's
                    // own answer has to be read from retval.
                    customerServiceResponseData.code = 1;
                    // A missing tag yields an empty string rather than an exception, so a
                    // well-formed but unexpected reply still counts as success.
                    customerServiceResponseData.retval = getXmlText(doc, "Retval");
                    customerServiceResponseData.msg = getXmlText(doc, "MESSAGE");

                    if (callbackListener != null)
                        callbackListener.success(customerServiceResponseData);
                } catch (Exception e) {
                    // Any parse error, and any exception thrown from the listener's success, lands
                    // here; the original responseData is reused with code 999 and the exception
                    // message, which can be null.
                    e.printStackTrace();

                    responseData.code = 999;
                    responseData.msg = e.getMessage();

                    if (callbackListener != null)
                        callbackListener.failure(responseData);
                }
            }
        });
        // The reply is delivered only through the callback built above; nothing is returned to the
        // caller.
        httpRequester.sendPostWithBasicAuth(url, params, "YOUR_BASIC_AUTH_USER", "YOUR_BASIC_AUTH_PASSWORD");
    }

    /**
     * Returns the trimmed text of the first element with that tag, including the text of nested
     * children, so <Retval> 1 </Retval> gives "1"; an absent tag gives an empty string.
     */
    private static String getXmlText(Document doc, String tagName) {
        NodeList nList = doc.getElementsByTagName(tagName);
        for (int i = 0; i < nList.getLength(); i++) {
            Node nNode = nList.item(i);
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                return nNode.getTextContent().trim();
            }
        }
        return "";
    }
}
