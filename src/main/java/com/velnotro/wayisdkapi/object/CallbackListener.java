/*
 * Groups the listener interfaces for the SDK's API results. Each interface pairs a success method,
 * typed to its call's result, with a failure method that receives the base ResponseData. Error
 * code and msg are therefore read the same way for every call. HttpRequester reports through
 * OnCallbackListener.
 */
package com.velnotro.wayisdkapi.object;

import com.velnotro.wayisdkapi.classdef.CustomerServiceResponseData;
import com.velnotro.wayisdkapi.classdef.FacebookBusinessIdsData;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.classdef.TimeResponseData;

/**
 * 各API的回呼介面
 */
public class CallbackListener {

    public interface OnCallbackListener {
        void success(ResponseData responseData);

        void failure(ResponseData responseData);
    }

    public interface OnLoginListener {
        void success(LoginResponseData loginResponseData);

        void failure(ResponseData responseData);
    }

    public interface OnGetTimeListener {
        void success(TimeResponseData timeResponseData);

        void failure(ResponseData responseData);
    }

    public interface OnFacebookBusinessIdsListener {
        void success(FacebookBusinessIdsData facebookBusinessIdsData);

        void failure(ResponseData responseData);
    }

    public interface OnCustomerServiceCenterListener {
        void success(CustomerServiceResponseData customerServiceResponseData);

        void failure(ResponseData responseData);
    }
}
