/*
 * Queries the Facebook Graph ids_for_business endpoint for one user and condenses the reply into a
 * FacebookBusinessIdsData whose uid and appId hold comma-joined lists. HttpRequester performs the
 * GET. On success the body is logged and parsed as JSON, and each entry of its data array adds its
 * id and app id, after which the listener gets the result that WayiLibManager uses for its
 * Facebook login. Transport failures pass through unchanged, and any parse error becomes code 999.
 */
package com.velnotro.wayisdkapi.account;

import android.content.Context;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.FacebookBusinessIdsData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkapi.object.HttpRequester;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookIdsRequest {

    public static void fetchBusinessIds(Context context, String userId, String accessToken, final CallbackListener.OnFacebookBusinessIdsListener facebookBusinessIdsListener) {
        String api_url = "https://graph.facebook.com/v2.8/" + userId + "/ids_for_business?access_token=" + accessToken;
        // access_token不寫入Log
        WayiLibManager.setLog("https://graph.facebook.com/v2.8/" + userId + "/ids_for_business");

        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void failure(ResponseData responseData) {
                WayiLibManager.setLog(responseData.msg);

                if (facebookBusinessIdsListener != null)
                    facebookBusinessIdsListener.failure(responseData);
            }

            @Override
            public void success(ResponseData responseData) {
                // Logging has its own try, so an error while logging is reported as a failure and
                // stops before parsing.
                try {
                    WayiLibManager.setLog(responseData.msg);
                } catch (Exception e) {
                    e.printStackTrace();

                    responseData.code = 999;
                    responseData.msg = e.getMessage();

                    if (facebookBusinessIdsListener != null)
                        facebookBusinessIdsListener.failure(responseData);

                    return;
                }

                try {
                    FacebookBusinessIdsData facebookBusinessIdsData = new FacebookBusinessIdsData();
                    // Both fields start empty so the loop can tell the first entry from later
                    // ones; an empty data array leaves them empty and still reports success.
                    facebookBusinessIdsData.uid = "";
                    facebookBusinessIdsData.appId = "";

                    JSONObject jsonObject = new JSONObject(responseData.msg);
                    // A body without a data array, or an entry missing id or app.id, throws and is
                    // reported as code 999.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // 若facebook有多組會員，則會有多組值：id、app ID，用逗號分隔
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        // Entries {id 11, app id A} and {id 22, app id B} give uid "11,22" and
                        // appId "A,B", so the two lists stay in the same order.
                        JSONObject idObject = jsonArray.getJSONObject(i);

                        if (facebookBusinessIdsData.uid.equals(""))
                            facebookBusinessIdsData.uid = idObject.getString("id");
                        else
                            facebookBusinessIdsData.uid += "," + idObject.getString("id");

                        if (facebookBusinessIdsData.appId.equals(""))
                            facebookBusinessIdsData.appId = idObject.getJSONObject("app").getString("id");
                        else
                            facebookBusinessIdsData.appId += "," + idObject.getJSONObject("app").getString("id");
                    }

                    if (facebookBusinessIdsListener != null)
                        facebookBusinessIdsListener.success(facebookBusinessIdsData);

                } catch (Exception e) {
                    e.printStackTrace();

                    responseData.code = 999;
                    responseData.msg = e.getMessage();

                    if (facebookBusinessIdsListener != null)
                        facebookBusinessIdsListener.failure(responseData);
                }
            }
        });
        // Only the request uses the URL that carries access_token.
        httpRequester.sendGet(api_url);

    }
}
