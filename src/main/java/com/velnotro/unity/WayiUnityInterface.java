/*
 * Bridges Unity scripts to WayiSDKManager. Each Unity-callable method takes one string and parses
 * it with UnityParams into named fields, defaulting missing ones to empty strings or 0. It then
 * calls the matching SDK method with the current Unity activity. Results reach Unity as
 * UnityMessage events through the shared onLoginBackListener. Most calls run on a new thread that
 * prepares a Looper and loops, giving the SDK a message queue on that thread. Init, Login, Logout,
 * AppUpdate and GetUserInfo run on the caller's thread instead.
 */
package com.velnotro.unity;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkui.model.WayiSDKManager;

public class WayiUnityInterface {

	static final String TAG = "WayiUnity";
	static final String WAYI_UNITY_OBJECT = "UnityWayiSDKPlugin";
	
	public static Activity getUnityActivity() {
		return UnityPlayer.currentActivity;
	}

	
	@UnityCallable
	public static void Init(String params) {
		// The second argument is the error text UnityParams uses when the string cannot be parsed.
		UnityParams unity_params = UnityParams.parse(params, "couldn't parse init params: " + params);
		String appId = "";
		String appSecret = "";
		int enableLoginType = 0;
		String logoImgName = "";
		
		if (unity_params.hasString("appId")) appId = unity_params.getString("appId");
		if (unity_params.hasString("appSecret")) appSecret = unity_params.getString("appSecret");
		// enableLoginType is a bit mask parsed from a string. Integer.valueOf throws
		// NumberFormatException if the text is not an integer.
		if (unity_params.hasString("enableLoginType")) enableLoginType = Integer.valueOf(unity_params.getString("enableLoginType"));
		if (unity_params.hasString("logoImgName")) logoImgName = unity_params.getString("logoImgName");
		
		WayiSDKManager.initSDK(appId, appSecret);
		// Bit 0 is Wayi, bit 1 Facebook, bit 2 Google and bit 3 easy register; a cleared bit hides
		// that option. e.g. 5 (binary 0101) keeps Wayi and Google and hides the other two, while
		// the default 0 hides all four.
		if ((enableLoginType & (int)Math.pow(2, 0)) == 0) WayiSDKManager.hideWayi();
		if ((enableLoginType & (int)Math.pow(2, 1)) == 0) WayiSDKManager.hideFacebook();
		if ((enableLoginType & (int)Math.pow(2, 2)) == 0) WayiSDKManager.hideGoogle();
		if ((enableLoginType & (int)Math.pow(2, 3)) == 0) WayiSDKManager.hideEasyRegister();
		// The logo is only set for a nonempty name; otherwise the SDK's own setting stays.
		if (!logoImgName.isEmpty()) WayiSDKManager.setLogoImgName(logoImgName);
		
		// Sent after the SDK is set up, with no fields.
		UnityMessage unityMessage = new UnityMessage("OnInitComplete");
		unityMessage.send();
	}
	
	
	/**
	 * Shared by every SDK call here that takes a listener. Success and binding errors both send
	 * OnLoginComplete, told apart by whether uid fields or an error_code field are present.
	 */
	private static WayiSDKManager.OnLoginBackListener onLoginBackListener = new WayiSDKManager.OnLoginBackListener() {
		
		@Override
		public void loginSuccess(LoginResponseData data) {
			UnityMessage unityMessage = new UnityMessage("OnLoginComplete");
			// loginType is sent as its decimal string, like every other field.
			unityMessage.put("login_type", Integer.toString(data.loginType));
			unityMessage.put("uid", data.uid);
			unityMessage.put("pid", data.pid);
			unityMessage.put("access_token", data.access_token);
			unityMessage.send();
		}
		
		@Override
		public void clickGoogle() {
			// The click only notifies Unity; no data is attached.
			UnityMessage unityMessage = new UnityMessage("OnGgLogin");
			unityMessage.send();
		}
		
		@Override
		public void clickFacebook() {
			UnityMessage unityMessage = new UnityMessage("OnFbLogin");
			unityMessage.send();
		}
		
		@Override
		public void bindingError(int code, String msg) {
			UnityMessage unityMessage = new UnityMessage("OnLoginComplete");
			unityMessage.put("error_code", Integer.toString(code));
			unityMessage.put("msg", msg);
			unityMessage.send();
		}
	};
	
	@UnityCallable
	public static void Login(String params) {
		WayiSDKManager.login(getUnityActivity(), onLoginBackListener);
	}
	
	@UnityCallable
	public static void Logout(String params) {
		WayiSDKManager.logout(getUnityActivity());
	}
	
	@UnityCallable
	public static void AccountSettings(String params) {
		// The SDK call runs on its own thread; Looper.prepare gives that thread a message queue,
		// and Looper.loop keeps it processing messages while the looper runs.
		Thread action = new Thread() {
			public void run() {
				Looper.prepare();
				WayiSDKManager.accountSettings(getUnityActivity(), onLoginBackListener);
				Looper.loop();
			}
		};
		action.start();
	}
	
	@UnityCallable
	public static void CustomerService(String params) {
		Thread action = new Thread() {
			public void run() {
				Looper.prepare();
				// Parsing happens on the worker thread, so a parse failure occurs there and not in
				// the Unity caller.
				UnityParams unity_params = UnityParams.parse(params, "couldn't parse customerService params: " + params);
				String gameNo = "";
				String serverName = "";
				if (unity_params.hasString("gameNo")) gameNo = unity_params.getString("gameNo");
				if (unity_params.hasString("serverName")) serverName = unity_params.getString("serverName");
				WayiSDKManager.customerService(getUnityActivity(), gameNo, serverName, onLoginBackListener);
				Looper.loop();
			}
		};
		action.start();
	}
	
	@UnityCallable
	public static void WayiBilling(String params) {
		Thread action = new Thread() {
			public void run() {
				Looper.prepare();
				UnityParams unity_params = UnityParams.parse(params, "couldn't parse wayiBilling params: " + params);
				String serverId = "";
				String roleId = "";
				if (unity_params.hasString("serverId")) serverId = unity_params.getString("serverId");
				if (unity_params.hasString("roleId")) roleId = unity_params.getString("roleId");
				
				String otherArgs = "";
				// Builds a query-string suffix from nonempty values as given, e.g. serverId "12"
				// and roleId "7" give "&serverid=12&roleid=7", and an empty roleId gives just
				// "&serverid=12".
				if (!serverId.isEmpty()) otherArgs += "&serverid=" + serverId;
				if (!roleId.isEmpty()) otherArgs += "&roleid=" + roleId;
				WayiSDKManager.wayiBilling(getUnityActivity(), otherArgs, new WayiSDKManager.OnWayiBillingState() {
							
							// Billing state changes are ignored, and false is returned for every
							// URL.
							@Override
							public void call(int state) {}

							@Override
							public boolean shouldOverrideUrlLoading(String url) {
								return false;
							}

						}, onLoginBackListener);
				Looper.loop();
			}
		};
		action.start();
	}
	
	@UnityCallable
	public static void AddBillingLog(String params) {
		Thread action = new Thread() {
			public void run() {
				Looper.prepare();
				UnityParams unity_params = UnityParams.parse(params, "couldn't parse addBillingLog params: " + params);
				String itemId = "";
				String itemName = "";
				String price = "";
				String orderId = "";
				String createTime = "";
				String message = "";
				String testing = "";
				String serverId = "";
				
				if (unity_params.hasString("itemId")) itemId = unity_params.getString("itemId");
				if (unity_params.hasString("itemName")) itemName = unity_params.getString("itemName");
				if (unity_params.hasString("price")) price = unity_params.getString("price");
				if (unity_params.hasString("orderId")) orderId = unity_params.getString("orderId");
				if (unity_params.hasString("createTime")) createTime = unity_params.getString("createTime");
				if (unity_params.hasString("message")) message = unity_params.getString("message");
				if (unity_params.hasString("testing")) testing = unity_params.getString("testing");
				if (unity_params.hasString("serverId")) serverId = unity_params.getString("serverId");
				
				// All eight fields are passed as strings, empty when absent. Both result callbacks
				// are empty, so Unity gets no message about the outcome.
				WayiSDKManager.addBillingLog(getUnityActivity(), itemId, itemName
						, price, orderId, createTime, message, testing, serverId
						, new CallbackListener.OnCallbackListener() {
	
							@Override
							public void success(ResponseData result) {}
	
							@Override
							public void failure(ResponseData result) {}
						});
				Looper.loop();
			}
		};
		action.start();
	}
	
	@UnityCallable
	public static void FacebookUserInfo(String params) {
		Thread action = new Thread() {
			public void run() {
				Looper.prepare();
				UnityParams unity_params = UnityParams.parse(params, "couldn't parse facebookUserInfo params: " + params);
				String fbUserId = "";
				String fbAccessToken = "";
				
				if (unity_params.hasString("fbUserId")) fbUserId = unity_params.getString("fbUserId");
				if (unity_params.hasString("fbAccessToken")) fbAccessToken = unity_params.getString("fbAccessToken");
				// Passes the Facebook user id and token to the SDK login; the result arrives
				// through onLoginBackListener like a normal login.
				WayiSDKManager.facebookLogin(getUnityActivity(), fbUserId, fbAccessToken, onLoginBackListener);
				Looper.loop();
			}
		};
		action.start();
	}
	
	@UnityCallable
	public static void GoogleUserInfo(String params) {
		Thread action = new Thread() {
			public void run() {
				Looper.prepare();
				UnityParams unity_params = UnityParams.parse(params, "couldn't parse googleUserInfo params: " + params);
				String googleUserId = "";
				if (unity_params.hasString("googleUserId")) googleUserId = unity_params.getString("googleUserId");
				WayiSDKManager.googleLogin(getUnityActivity(), googleUserId, onLoginBackListener);
				Looper.loop();
			}
		};
		action.start();
	}
	
	@Deprecated
	@UnityCallable
	public static void AppUpdate(String params) {
		// Runs on the caller's thread, unlike the other calls that parse parameters.
		UnityParams unity_params = UnityParams.parse(params, "couldn't parse appUpdate params: " + params);
		String appName = "";
		String newVersion = "";
		String nowVersion = "";
		String downloadPath = "";
		
		if (unity_params.hasString("appName")) appName = unity_params.getString("appName");
		if (unity_params.hasString("newVersion")) newVersion = unity_params.getString("newVersion");
		if (unity_params.hasString("nowVersion")) nowVersion = unity_params.getString("nowVersion");
		if (unity_params.hasString("downloadPath")) downloadPath = unity_params.getString("downloadPath");
		WayiSDKManager.update(getUnityActivity(), appName, newVersion, nowVersion, downloadPath);
	}
	
	@UnityCallable
	public static void GetUserInfo(String params) {
		// Runs on the caller's thread; user data comes back through the shared listener.
		WayiSDKManager.getUserInfo(getUnityActivity(), onLoginBackListener);
	}
	
	@UnityCallable
	public static void OpenWebView(String params) {
		Thread action = new Thread() {
			public void run() {
				Looper.prepare();
				UnityParams unity_params = UnityParams.parse(params, "couldn't parse openWebView params: " + params);
				String URL = "";

				if (unity_params.hasString("URL")) URL = unity_params.getString("URL");
				// An absent URL is passed on as an empty string.
				WayiSDKManager.openWebView(getUnityActivity(), URL, onLoginBackListener);
				Looper.loop();
			}
		};
		action.start();
	}
}
