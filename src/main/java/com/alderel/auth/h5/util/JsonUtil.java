/*
 * Builds JSON response strings with org.json: each static method fills a top-level object with an
 * integer "code", a "msg", and optionally a "callbackId" and a "data" member, then serializes it.
 * Success builders put code 0, while failure builders put 1, -1 or a code the caller supplies. Any
 * JSONException is printed and turned into an empty-string return, so callers must treat "" as a
 * failed build. Several builders that carry a callbackId double every backslash in the serialized
 * text. The methods share no state and can be called in any order.
 */
package com.alderel.auth.h5.util;

import com.alderel.dao.Cert;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Pairs key[i] with value[i] inside "data", so value must be at least as long as key; a
     * shorter value array throws an index exception, which is not caught. Only the key "userInfo"
     * is parsed as a JSON object and nested, and if its text does not parse the whole call returns
     * "". Example: key {"token","userInfo"} with value {"abc","{\"n\":1}"} gives
     * {"code":0,"msg":…,"data":{"token":"abc","userInfo":{"n":1}}}. A repeated key overwrites the
     * earlier entry.
     */
    public static String getJsonListSuccess(String msg,String[] key,String[] value){
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            for(int i=0;i<key.length;i++){
                // A null element in key throws NullPointerException here, which the JSONException
                // handler does not catch.
                if(key[i].equals("userInfo")){
                    JSONObject json=new JSONObject(value[i]);
                    data.put(key[i],json);
                }else {
                    data.put(key[i],value[i]);
                }

            }
            obj.put("code",0);
            obj.put("msg",msg);
            obj.put("data",data);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Puts the strings in order into a JSON array under data[key]; an empty value array gives an
     * empty array, not a missing key.
     */
    public static String getSingleJsonListSuccess(String msg,String key,String[] value){
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        JSONArray jsonArray=new JSONArray();
        try {
            for(int i=0;i<value.length;i++){
                jsonArray.put(value[i]);
            }
            data.put(key,jsonArray);
            obj.put("code",0);
            obj.put("msg",msg);
            obj.put("data",data);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Turns each Cert into an object with containerId, signCert, encryptCert and userInfo, and
     * puts them in list order under data[key].
     */
    public static String getCertListSuccess(String msg,String key, List<Cert> value){
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<value.size();i++){
                JSONObject item = new JSONObject();
                item.put("containerId",value.get(i).getContainerId());
                item.put("signCert",value.get(i).getSignCert());
                item.put("encryptCert",value.get(i).getEncryptCert());
                // The inner catch takes any exception from parsing userInfo, so text that is not a
                // JSON object falls back to being stored as a plain string instead of failing the
                // whole response.
                try {
                    item.put("userInfo",new JSONObject(value.get(i).getUserInfo()));
                }catch (Exception e){
                    item.put("userInfo",value.get(i).getUserInfo());
                }
                jsonArray.put(item);
            }
            data.put(key,jsonArray);
            obj.put("code",0);
            obj.put("msg",msg);
            obj.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }

    public static String getJsonSuccess(String msg,String key,String value){
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put(key,value);
            obj.put("code",0);
            obj.put("msg",msg);
            obj.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }
    /**
     * Here "data" is the string itself, not an object wrapping it.
     */
    public static String getJsonSuccessWithoutKey(String msg,String value){
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",0);
            obj.put("msg",msg);
            obj.put("data",value);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }
    /**
     * The value ends up at data.QRContent, next to a top-level callbackId.
     */
    public static String getJsonSuccessWithCallBackId(String msg,String value,String callId){
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("QRContent",value);
            obj.put("code",0);
            obj.put("msg",msg);
            obj.put("callbackId",callId);
            obj.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        // Doubles each backslash in the finished JSON text, so an escaped quote \" in the output
        // becomes \\".
        return obj.toString().replace("\\","\\\\");
    }

    /**
     * Carries the caller's code and no "data" member; the output gets the same backslash doubling
     * as the other callbackId builders.
     */
    public static String getJsonWithCallBackIdWithoutData(int code,String msg,String callbackId){
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",code);
            obj.put("msg",msg);
            obj.put("callbackId",callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString().replace("\\","\\\\");
    }
    /**
     * Wraps token as data.token; because put order does not matter in a JSONObject, data can be
     * attached before the other keys.
     */
    public static String getJsonWithCallBackIdWithData(int code,String msg,String token,String callbackId){
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("token",token);
            obj.put("data",data);
            obj.put("code",code);
            obj.put("msg",msg);
            obj.put("callbackId",callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString().replace("\\","\\\\");
    }
    public static String getJsonSuccessWithoutData(String msg){
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",0);
            obj.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }
    /**
     * Unlike several other callbackId builders, this one returns the serialization without
     * doubling backslashes.
     */
    public static String getJsonSuccessWithoutDataWithCallBackId(String msg,String callbackId){
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",0);
            obj.put("callbackId",callbackId);
            obj.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }
    /**
     * authCode is sent as data.authCode. The top-level code and msg are fixed, whatever is
     * passed in.
     */
    public static String getJsonSuccessWithoutDataWithCodeTest(int code,String authCode,String callbackId){
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("authCode",authCode);
            obj.put("code",0);
            obj.put("msg","成功");
            obj.put("callbackId",callbackId);
            obj.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString().replace("\\","\\\\");

    }
    /**
     * Always reports code -1 with a fixed msg; only the callbackId comes from the caller.
     */
    public static String getJsonFailWithoutDataWithCode(String callbackId){
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",-1);
            obj.put("msg","取消认证");
            obj.put("callbackId",callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString().replace("\\","\\\\");

    }
    /**
     * Success with authCode nested as data.authCode, and backslashes doubled in the result.
     */
    public static String getJsonSuccessWithoutDataWithCallBackIdAndAuthCode(String msg,String callbackId,String authCode){
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            obj.put("code",0);
            obj.put("callbackId",callbackId);
            data.put("authCode",authCode);
            obj.put("data",data);
            obj.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString().replace("\\","\\\\");
    }
    /**
     * Same shape as the authCode variant, but the nested key is data.token.
     */
    public static String getJsonSuccessWithoutDataWithCallBackIdAndMobileToken(String msg,String callbackId,String token){
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            obj.put("code",0);
            obj.put("callbackId",callbackId);
            data.put("token",token);
            obj.put("data",data);
            obj.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString().replace("\\","\\\\");
    }


    /**
     * Failure with code fixed at 1; the text passed in becomes msg.
     */
    public static String getJsonFail(String value){
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",1);
            obj.put("msg",value);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }
    public static String getJsonFailWithCode(String value,int code){
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",code);
            obj.put("msg",value);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }
    /**
     * Code 1 plus callbackId, returned without backslash doubling.
     */
    public static String getJsonFailWithCallBackId(String value,String callbackId){
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",1);
            obj.put("callbackId",callbackId);
            obj.put("msg",value);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }
    public static String getJsonFailWithCallBackIdAndCode(String value,String callbackId,int code){
        JSONObject obj = new JSONObject();
        try {
            obj.put("code",code);
            obj.put("callbackId",callbackId);
            obj.put("msg",value);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }

}
