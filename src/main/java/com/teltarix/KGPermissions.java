/*
 * Forwards permission checks and requests from a Unity-side caller to PermissionManager and
 * reports each outcome back as JSON. Both entry points work the same way. A null activity or an
 * empty id string fails at once. Otherwise the ids are parsed into a list, PermissionManager is
 * called on an AsyncTask worker thread, and the boolean goes to sendResult under the caller's
 * callback number. sendResponse then delivers that text through UnitySendMessage, which it looks
 * up by reflection.
 */
package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.teltarix.permissions.PermissionManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KGPermissions {
    public static final String TAG = "KGPermissions";

    public static void checkPermissions(Activity activity, final String ids, final long callbackNum)
    {
        Log.i(TAG, "[checkPermissions]: " + ids);
        // Early failures are reported at once on the caller's thread, while the normal path
        // reports later from onPostExecute; both carry the same callbackNum.
        if(activity == null)
        {
            sendResult(callbackNum, "checkPermissions", false);
        }
        else if(TextUtils.isEmpty(ids))
        {
            sendResult(callbackNum, "checkPermissions", false);
        }
        else
        {
            List<String> permissionIds = new ArrayList<>();
            // Accepts either a JSON array of ids or one bare id: "[\"A\",\"B\"]" yields [A, B],
            // while "A" fails to parse and the catch below adds the whole string as the only id.
            try {
                JSONArray jsonIds = new JSONArray(ids);
                for (int i = 0; i < jsonIds.length(); i++) {
                    String id = jsonIds.getString(i);
                    permissionIds.add(id);
                }
            }
            catch(JSONException jsonExc) {
                permissionIds.add(ids);
            }
            catch(Exception exc) {
                // Any non-JSON failure while parsing ends the call with false and starts no task.
                sendResult(callbackNum, "checkPermissions", false);
                return;
            }

            final List<String> permissionList = permissionIds;

            AsyncTask<Object, Integer, Boolean> task =
                    new AsyncTask<Object, Integer, Boolean>(){
                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected Boolean doInBackground(Object... objects) {
                            // Runs on a worker thread; the returned Boolean is handed to
                            // onPostExecute, which AsyncTask runs on the main thread.
                            return PermissionManager.checkPermissions(activity, permissionList);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            Log.i(TAG, "[checkPermissions]: callback: " + result);
                            sendResult(callbackNum, "checkPermissions", result);
                        }
                    };
            task.execute();
        }
    }

    public static void requestPermissions(final Activity activity, String ids, final long callbackNum) {
        Log.i(TAG, "requestPermissions: " + ids);

        if (activity == null) {
            // Same guards and parsing as checkPermissions, and every result here, including the
            // later callback, is sent under the "checkPermissions" uri.
            sendResult(callbackNum, "checkPermissions", false);
        }
        else if(TextUtils.isEmpty(ids))
        {
            sendResult(callbackNum, "checkPermissions", false);
        }
        else
        {
            List<String> permissionIds = new ArrayList<>();
            try {
                JSONArray jsonIds = new JSONArray(ids);
                for (int i = 0; i < jsonIds.length(); i++) {
                    String id = jsonIds.getString(i);
                    permissionIds.add(id);
                }
            }
            catch(JSONException jsonExc) {
                permissionIds.add(ids);
            }
            catch(Exception exc) {
                sendResult(callbackNum, "checkPermissions", false);
                return;
            }

            final List<String> permissionList = permissionIds;

            AsyncTask<Object, Integer, Boolean> task =
                    new AsyncTask<Object, Integer, Boolean>(){
                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected Boolean doInBackground(Object... objects) {
                            return PermissionManager.requestPermissions(activity, permissionList);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            Log.i(TAG, "[requestPermissions]: callback: " + result);
                            sendResult(callbackNum, "checkPermissions", result);
                        }
                    };
            task.execute();
        }
    }

    /**
     * Builds [uri, {"txNo": txno}, {"result": result}]; for example txno 7 and true give
     * ["checkPermissions",{"txNo":7},{"result":true}]. A JSONException is only logged, so no reply
     * is sent.
     */
    private static void sendResult(long txno, String uri, boolean result)
    {
        try {
            JSONObject header = new JSONObject();
            header.put("txNo", txno);

            JSONObject body = new JSONObject();
            body.put("result", result);

            JSONArray data = new JSONArray();
            data.put(uri);
            data.put(header);
            data.put(body);

            sendResponse(data.toString());
        }
        catch(JSONException exc) {
            Log.e(TAG, "[sendResult Exception]: " + exc.toString(), exc);
        }
    }

    /**
     * Reflection lets this class compile and load without the Unity library; if the class or
     * method is missing or the call fails, the exception is logged and the response is dropped.
     */
    private static void sendResponse(String response)
    {
        Log.i(TAG, "sendResponse: " + response);

        try {
            String unityPlayer = "com.unity3d.player.UnityPlayer";
            String unitySendMessage = "UnitySendMessage";

            Class clazz = Class.forName(unityPlayer);
            Log.i(TAG, "clazz: " + clazz);

            Method method = clazz.getMethod(unitySendMessage, String.class, String.class, String.class);
            Log.i(TAG, "method: " + method);

            Object ret = method.invoke(null, "ZinnySDK", "onReceiveMessage", response);
            Log.i(TAG, "ret: " + ret);
        }
        catch(Exception exc) {
            Log.e(TAG, exc.toString(), exc);
        }
    }
}
