/*
 * Bridges a uni-app JavaScript page to the LocationOpenApi location SDK through methods exposed
 * with @UniJSMethod. auth passes credentials plus shipper and driver ids. start, send, pause,
 * restart and stop each first mark the AMap privacy notice as shown and agreed, then turn a JSON
 * waybill string into a one-element ShippingNoteInfo array, then hand it to the SDK. Each SDK
 * callback becomes a JSONObject for the JS callback. On success "suc" is true and "content" holds
 * the returned list as a JSON string; on failure "suc" is false, with "code" and "message" set.
 */
package com.belbero.driver;

import android.Manifest;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DriverModule extends UniModule{
    /**
     * Android 10's background-location permission string; auth appends it to needPermissions only
     * when both the device and the app's target SDK are new enough.
     */
    private static String BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    private final static int PERMISSON_REQUESTCODE = 0;
    private boolean needCheckBackLocation = false;

    //需要申请的权限数组
    protected String[] needPermissions = {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,//需要的权限数组
    };

    /**
     * Shows name as a short toast on the page's context and always replies with the fixed object
     * {"a":"1"}; it never touches the location SDK.
     */
    @UniJSMethod(uiThread = true)
    public void sayHai(String name, UniJSCallback cb){
        Toast.makeText(mWXSDKInstance.getContext(),name, Toast.LENGTH_SHORT).show();

        JSONObject json = new JSONObject();
        json.put("a","1");
        cb.invoke(json);
    }

    /**
     * 授权
     * @param key 密钥key
     * @param secret 密钥secret
     * @param shipperId 货主id
     * @param driverId 司机id
     * @param cb 授权结果回调方法：suc 是否成功；code,message 错误代码和错误信息
     */
    @UniJSMethod(uiThread = true)
    public void auth(String key,String secret,String shipperId,String driverId,UniJSCallback cb){
        // Both checks must pass: the device must run above Android 9 (API 28) and the app must
        // target above it. For example, an API 29 device with targetSdkVersion 28 keeps the
        // five-entry list, while API 29 with target 29 gets the sixth, background entry.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P && mWXSDKInstance.getContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P){
            needPermissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,//需要的权限数组
                BACKGROUND_LOCATION_PERMISSION
            };
        }

        //开始鉴权
        try {
            Log.i("auth","--------------------");
            // cb is invoked only from the listener below, so the JS side hears nothing until the
            // SDK reports success or failure.
            LocationOpenApi.auth(this.mUniSDKInstance.getContext(), key, secret, shipperId,driverId, new OnResultListener() {
                @Override
                public void onSuccess(List<ShippingNoteInfo> infoList) {
                    Toast.makeText(mUniSDKInstance.getContext(), "auth.success", Toast.LENGTH_SHORT).show();
                     Log.i("auth", "-----------111---------");
                     Log.i("auth", JSON.toJSONString(infoList));
                     JSONObject result = new JSONObject();
                     // The info list is serialized to a JSON string before being stored, so the JS
                     // side receives "content" as text it must parse, not as an array.
                     result.put("content",JSON.toJSONString(infoList));
                     result.put("suc",true);
                     Log.i("123",JSON.toJSONString(result));
                     cb.invoke(result);
                }

                @Override
                public void onFailure(String code, String message) {
                    Toast.makeText(mUniSDKInstance.getContext(), "auth.onFailure", Toast.LENGTH_SHORT).show();
                    //todo：鉴权失败提示
                    Log.i("auth", message);
                    Log.i("auth", code);
                    // Failure replies carry no "content" key; the SDK's code and message are
                    // passed through unchanged, with "suc" false.
                    JSONObject result = new JSONObject();
                    result.put("message",message);
                    result.put("code",code);
                    result.put("suc",false);
                    cb.invoke(result);
                }
            });
        }
        catch(Exception e){
            // Only exceptions thrown while making the auth call land here. They are logged and cb
            // is never invoked, so the JS caller gets no reply in that case.
            Log.i("123",String.valueOf(e.getMessage()));
        }
    }

    /**
     * 开始定位
     * @param key 密钥key
     * @param secret 密钥secret
     * @param driverName 司机名称
     * @param shippingNotes 运单数据list
     * @param cb 开始定位结果回调方法：suc 是否成功；code,message 错误代码和错误信息
     */
    @UniJSMethod(uiThread = true)
    public void start(String key, String secret,String driverName, String shippingNotes,UniJSCallback cb){
        //启动定位前核守检查两个前置方法
        AMapLocationClient.updatePrivacyShow(mWXSDKInstance.getContext(), true, true);
        // AMap's location client requires these privacy flags to be set before it is used, so both
        // calls come before the waybill parse and the SDK call below.
        AMapLocationClient.updatePrivacyAgree(mWXSDKInstance.getContext(), true);
        // Only the first element of the shippingNotes array is converted. For example, "[{A},{B}]"
        // yields a one-element array holding A, and B is dropped. A null, empty or whitespace-only
        // string makes infoList null instead, and null is what the SDK then receives.
        ShippingNoteInfo[] infoList =new ShippingNoteInfo[1];
        if(StringUtils.isNotBlank(shippingNotes)){
            JSONArray list = JSON.parseArray(shippingNotes);
            // toJavaObject maps the JSON object's keys onto ShippingNoteInfo's properties by name.
            infoList[0] = list.getJSONObject(0).toJavaObject(ShippingNoteInfo.class);
        }
        else{
            infoList = null;
        }

        try {
            // The parse above sits outside this try, so an exception from malformed shippingNotes
            // is not caught here and leaves the method before the SDK is called.
            LocationOpenApi.start(mWXSDKInstance.getContext(), key, secret, driverName, infoList, new OnResultListener() {
                @Override
                public void onSuccess(List<ShippingNoteInfo> list) {
                    Toast.makeText(mUniSDKInstance.getContext(), "start.success", Toast.LENGTH_SHORT).show();
                    //todo:启动定位成功，请隐藏弹框并提示用户
                    JSONObject result = new JSONObject();
                    result.put("content",JSON.toJSONString(list));
                    result.put("suc",true);
                    Log.i("123",JSON.toJSONString(result));
                    // The reply matches auth's success shape, so JS code can read "suc" and
                    // "content" the same way for both calls.
                    cb.invoke(result);
                }

                @Override
                public void onFailure(String code, String message) {
                    //todo:启动定位失败，请隐藏弹框并提示用户
                    Log.i("auth", "-----------333---------");
                    Log.i("auth", message);
                    JSONObject result = new JSONObject();
                    result.put("message",message);
                    result.put("code",code);
                    result.put("suc",false);
                    Log.i("123",JSON.toJSONString(result));
                    // As in auth, code and message go to the JS side unchanged.
                    cb.invoke(result);
                }
            });
        }
        catch(Exception e){
            // Exceptions from the start call itself are only logged, and cb is not invoked.
            Log.i("123",String.valueOf(e.getMessage()));
        }
    }


    /**
     * 发送位置
     * @param key 密钥key
     * @param secret 密钥secret
     * @param driverName 司机名称
     * @param shippingNotes 运单数据
     * @param cb 发送位置结果回调方法：suc 是否成功；code,message 错误代码和错误信息
     */
    @UniJSMethod(uiThread = true)
    public void send(String key, String secret,String driverName, String shippingNotes,UniJSCallback cb){
        //启动定位前核守检查两个前置方法
        AMapLocationClient.updatePrivacyShow(mWXSDKInstance.getContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(mWXSDKInstance.getContext(), true);

        // Same conversion as in start: the first array item, or null for blank input.
        ShippingNoteInfo[] infoList =new ShippingNoteInfo[1];
        if(StringUtils.isNotBlank(shippingNotes)){
            JSONArray list = JSON.parseArray(shippingNotes);
            infoList[0] = list.getJSONObject(0).toJavaObject(ShippingNoteInfo.class);
        }
        else{
            infoList = null;
        }
        // Unlike auth and start, send has no try/catch, so an exception thrown by this call
        // propagates out of the bridge method.
        LocationOpenApi.send(mWXSDKInstance.getContext(), key, secret, driverName, infoList, new OnSendResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                //todo:发送成功
                JSONObject result = new JSONObject();
                result.put("content",JSON.toJSONString(list));
                result.put("suc",true);
                cb.invoke(result);
            }

            @Override
            public void onFailure(String code, String message, List<ShippingNoteInfo> list) {
                //todo:发送失败
                JSONObject result = new JSONObject();
                result.put("message",message);
                result.put("code",code);
                result.put("suc",false);
                cb.invoke(result);
            }
        });
    }

    /**
     *
     * @param key 密钥key
     * @param secret 密钥secret
     * @param driverName 司机名称
     * @param shippingNotes  运单数据
     * @param cb 回调方法：suc 是否成功；code,message 错误代码和错误信息
     */
    @UniJSMethod(uiThread = true)
    public void pause(String key, String secret,String driverName,String shippingNotes,UniJSCallback cb){
        //启动定位前核守检查两个前置方法
        AMapLocationClient.updatePrivacyShow(mWXSDKInstance.getContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(mWXSDKInstance.getContext(), true);
        // Same conversion as in start: the first array item, or null for blank input.
        ShippingNoteInfo[] infoList =new ShippingNoteInfo[1];
        if(StringUtils.isNotBlank(shippingNotes)){
            JSONArray list = JSON.parseArray(shippingNotes);
            infoList[0] = list.getJSONObject(0).toJavaObject(ShippingNoteInfo.class);
        }
        else{
            infoList = null;
        }

        // pause, restart and stop use the same listener shape as start. Success forwards the list
        // as a JSON string under "content", and failure forwards code and message with suc false.
        LocationOpenApi.pause(mWXSDKInstance.getContext(), key, secret, driverName, infoList, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                //todo:暂停成功
                JSONObject result = new JSONObject();
                result.put("content",JSON.toJSONString(list));
                result.put("suc",true);
                cb.invoke(result);
            }

            @Override
            public void onFailure(String code, String message) {
                //todo:暂停失败
                JSONObject result = new JSONObject();
                result.put("message",message);
                result.put("code",code);
                result.put("suc",false);
                // No try/catch surrounds this call, so callers see either this failure reply or a
                // thrown exception.
                cb.invoke(result);
            }
        });
    }

    /**
     *
     * @param key 密钥key
     * @param secret 密钥secret
     * @param driverName 司机名称
     * @param shippingNotes 运单数据
     * @param cb 回调方法：suc 是否成功；code,message 错误代码和错误信息
     */
    @UniJSMethod(uiThread = true)
    public void restart(String key,String secret,String driverName,String shippingNotes,UniJSCallback cb){
        //启动定位前核守检查两个前置方法
        AMapLocationClient.updatePrivacyShow(mWXSDKInstance.getContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(mWXSDKInstance.getContext(), true);
        // Same conversion as in start: the first array item, or null for blank input.
        ShippingNoteInfo[] infoList =new ShippingNoteInfo[1];
        if(StringUtils.isNotBlank(shippingNotes)){
            JSONArray list = JSON.parseArray(shippingNotes);
            infoList[0] = list.getJSONObject(0).toJavaObject(ShippingNoteInfo.class);
        }
        else{
            infoList = null;
        }

        // The waybill passed here comes from the same JSON shape the earlier start call received.
        LocationOpenApi.restart(mWXSDKInstance.getContext(), key, secret, driverName, infoList, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                //todo:开启位置成功，请隐藏弹框并提示用户
                JSONObject result = new JSONObject();
                result.put("content",JSON.toJSONString(list));
                result.put("suc",true);
                cb.invoke(result);
            }

            @Override
            public void onFailure(String code, String message) {
                //todo:开启位置失败，请隐藏弹框并提示用户
                JSONObject result = new JSONObject();
                result.put("message",message);
                result.put("code",code);
                result.put("suc",false);
                cb.invoke(result);
            }
        });
    }

    /**
     * @param key 密钥key
     * @param secret 密钥secret
     * @param driverName 司机名称
     * @param shippingNotes 运单数据
     * @param cb 回调方法：suc 是否成功；code,message 错误代码和错误信息
     */
    @UniJSMethod(uiThread = true)
    public void stop(String key,String secret,String driverName,String shippingNotes,UniJSCallback cb){
        //启动定位前核守检查两个前置方法
        AMapLocationClient.updatePrivacyShow(mWXSDKInstance.getContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(mWXSDKInstance.getContext(), true);
        // Same conversion as in start: the first array item, or null for blank input.
        ShippingNoteInfo[] infoList =new ShippingNoteInfo[1];
        if(StringUtils.isNotBlank(shippingNotes)){
            JSONArray list = JSON.parseArray(shippingNotes);
            infoList[0] = list.getJSONObject(0).toJavaObject(ShippingNoteInfo.class);
        }
        else{
            infoList = null;
        }

        // Failure replies here match every other location method: code, message and suc false,
        // with no list.
        LocationOpenApi.stop(mWXSDKInstance.getContext(), key, secret, driverName, infoList, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                //todo:停止定位成功
                JSONObject result = new JSONObject();
                result.put("content",JSON.toJSONString(list));
                result.put("suc",true);
                cb.invoke(result);
            }

            @Override
            public void onFailure(String code, String message) {
                //todo:停止定位失败，请隐藏弹框并提示用户
                JSONObject result = new JSONObject();
                result.put("message",message);
                result.put("code",code);
                result.put("suc",false);
                cb.invoke(result);
            }
        });
    }
}
