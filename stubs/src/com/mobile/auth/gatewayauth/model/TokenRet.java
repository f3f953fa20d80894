// Stand-in for Aliyun number auth's TokenRet: the result of a token request, read from the JSON
// string handed to a TokenResultListener.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result code, message and (on success) token of a sign-in request.
 */
public class TokenRet {

    private String code;
    private String msg;
    private String token;

    /**
     * Reads a result; a string that is not JSON gives one with no fields set.
     */
    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        try {
            JSONObject obj = new JSONObject(json);
            ret.code = obj.optString("code", null);
            ret.msg = obj.optString("msg", null);
            ret.token = obj.optString("token", null);
        } catch (JSONException e) {
            // left empty
        }
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
