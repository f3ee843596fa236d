/*
 * Keeps an access token, a refresh token and a Google advertising ID, both in static fields and in
 * SharePrefrenceCache storage. The getters read memory first and fall back to storage when memory
 * is null. getTokenWithRefresh returns a stored token that is still valid; otherwise it calls
 * refreshToken. refreshToken clears the old token, posts a refresh request to the background
 * thread and saves the tokens from the JSON reply. getAdIdFromGooleService fetches the advertising
 * ID off the main thread only when none is known, and saves it when the fetch completes.
 */
package com.zenterex.nineapps.base;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zenterex.nineapps.LogUtils;
import com.zenterex.nineapps.ZenterexApplication;
import com.zenterex.nineapps.base.cache.SharePrefrenceCache;
import com.zenterex.nineapps.commom.BackgroundThread;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * 缓存/保存 数据管理类
 * 管理 access token 与 Google AD ID
 */
public class ZenteRexDataCacheManager {
    /**
     * Each key is stored as a JSON string holding the value under the same key, plus its save time
     * and its valid period.
     */
    public static final String KEY_UBER_LITE_TOKEN="uber_lite_token";//key
    public static final String KEY_UBER_LITE_REFRESH_TOKEN="uber_lite_refresh_token";//key
    public static final String KEY_UBER_GOOGLE_AD_ID="uber_lite_goole_ad_id";//key

    /**
     * Created on first use by getInstance; all token and ID state is in static fields, so every
     * instance shares it.
     */
    private static ZenteRexDataCacheManager mZenteRexDataCacheManager;
    //----------------------------------------------------------------------------------------------
    //access token
    private static String mAccessToken=null;
    private static long mTokenExperiseIn=Long.MAX_VALUE;
    //google ad id
    private static String mGoogleAdId=null;

    /**
     * The outer null test skips locking once the instance exists; the inner test stops two racing
     * threads from both creating one.
     */
    public static ZenteRexDataCacheManager getInstance(){
        if(mZenteRexDataCacheManager==null){
            synchronized (ZenteRexDataCacheManager.class){
                if(mZenteRexDataCacheManager==null){
                    mZenteRexDataCacheManager=new ZenteRexDataCacheManager();
                }
            }
        }
        return mZenteRexDataCacheManager;
    }

    //------------------------------------------------
    //token api
    public void saveToken(String pToken,long pDataValidTime){
        // An empty token is ignored, leaving memory and storage unchanged; pDataValidTime is in
        // milliseconds.
        if(!TextUtils.isEmpty(pToken)){
            mAccessToken=pToken;
            //save local memory
            mTokenExperiseIn=pDataValidTime;
            // A storage failure is swallowed, so the in-memory token stays set even if the save
            // did not happen.
            try {
                //save apply preferences
                new SharePrefrenceCache().save(KEY_UBER_LITE_TOKEN, pToken, pDataValidTime);
            }catch (Exception e){
            }
        }
    }

    /**
     * The refresh token has no expiry of its own; an empty one clears the saved one.
     */
    public void saveRefreshToken(String pRefreshToken){
        if(TextUtils.isEmpty(pRefreshToken)){
            new SharePrefrenceCache().clear(KEY_UBER_LITE_REFRESH_TOKEN);
        }else{
            new SharePrefrenceCache().save(KEY_UBER_LITE_REFRESH_TOKEN,pRefreshToken);
        }
    }

    public String getToken(){
        if(mAccessToken==null){
            // Storage is read only when memory is null; load returns null for expired data, so an
            // expired token gives null, and the next call reads storage again.
            mAccessToken=new SharePrefrenceCache().load(KEY_UBER_LITE_TOKEN);
        }
        return  mAccessToken;
    }

    /**
     * A null callback does nothing. The callback gets null when nothing is stored and the stored
     * token when it has not expired. Otherwise the saved refresh token is sent, and it gets the
     * refresh result on the background thread.
     */
    public void getTokenWithRefresh(final OnSynTokenImpl synTokenImpl){
        if(synTokenImpl!=null){
            // loadWithModel returns expired data too, which is what lets this method tell an
            // expired token from a missing one.
            SharePrefrenceCache.DataModel tokenDataModel = new SharePrefrenceCache().loadWithModel(KEY_UBER_LITE_TOKEN);
            if(tokenDataModel==null){
                synTokenImpl.onSynTokenComplete(null);
                return;
            }
            if(!tokenDataModel.isDataExpired()){
                LogUtils.i("數據沒過期 creatDataTime="+tokenDataModel.getCreatDataTime()+",dataVaildPeriod="+tokenDataModel.getDataVaildPeriod());
                  synTokenImpl.onSynTokenComplete(tokenDataModel.getData()); //callback token
            }else{
                LogUtils.i("數據過期了 creatDataTime="+tokenDataModel.getCreatDataTime()+",dataVaildPeriod="+tokenDataModel.getDataVaildPeriod());
                // The refresh token is saved with no expiry, so load returns it unless it was
                // cleared or never saved; an empty one still reaches refreshToken, which then
                // reports null.
                refreshToken(synTokenImpl, new SharePrefrenceCache().load(KEY_UBER_LITE_REFRESH_TOKEN));
            }
        }
    }

    /**
     * refresh token callback
     */
    public interface OnSynTokenImpl{
        public void onSynTokenComplete(String token);
    }

    /**
     * refresh token
     * @param pSynTokenImpl callback
     * @param pToken the saved refresh token
     */
    private void refreshToken(final OnSynTokenImpl pSynTokenImpl,final String pToken){
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                //do refresh token in background
                try{
                    HttpsURLConnection httpURLConnection=null;
                    InputStream inputStream=null;
                    try{
                        // Cleared before the request so a failed refresh, or none for want of a
                        // refresh token, leaves no old token in memory or storage.
                        ZenteRexDataCacheManager.getInstance().clearToken();
                        // Returning here still runs the outer finally, so the callback gets
                        // mAccessToken, which clearToken has just set to null.
                        if(TextUtils.isEmpty(pToken)){
                            return;
                        }
                        //build url refresh token
                        String refreshTokenUrl ="https://login.uber.com/oauth/v2/token?client_secret=YOUR_CLIENT_SECRET&client_id=YOUR_CLIENT_ID&grant_type=refresh_token&redirect_uri=https://redirect.example&refresh_token="+pToken;
                        URL url=new URL(refreshTokenUrl);
                        httpURLConnection=(HttpsURLConnection)url.openConnection();
                        httpURLConnection.setRequestMethod("POST");
                        // getResponseCode sends the POST; any status other than 200 skips parsing
                        // and leaves the token cleared.
                        int response_code=httpURLConnection.getResponseCode();
                        httpURLConnection.getResponseMessage();
                        if(response_code==HttpsURLConnection.HTTP_OK){
                            inputStream=httpURLConnection.getInputStream();
                            ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
                            // Reads the body in 512-byte chunks until read returns -1, then
                            // decodes the bytes as UTF-8.
                            byte[] buffer=new byte[512];
                            int len=-1;
                            while((len=inputStream.read(buffer))!=-1){
                                outputStream.write(buffer,0,len);
                            }
                            String token=new String(outputStream.toByteArray(),"UTF-8");
                            //parse data
                            if(inputStream!=null){
                                inputStream.close();
                            }
                            if(!TextUtils.isEmpty(token)){
                                JSONObject jsonObject=new JSONObject(token);
                                String access_token = jsonObject.optString("access_token");
                                // -1 stands for a missing or non-numeric expires_in; the token is
                                // saved only when both this and access_token are present.
                                long expires_in = jsonObject.optLong("expires_in",-1);
                                if(!TextUtils.isEmpty(access_token)&&expires_in!=-1){
                                    // expires_in is in seconds, while the cache compares
                                    // milliseconds: 3600 becomes 3600000, so the token stays valid
                                    // for one hour from the save.
                                    ZenteRexDataCacheManager.getInstance().saveToken(access_token,expires_in*1000);
                                    // the answer may hand out a new refresh token; else the sent one stays
                                    ZenteRexDataCacheManager.getInstance().saveRefreshToken(jsonObject.optString("refresh_token",pToken));
                                    mAccessToken=access_token;
                                    mTokenExperiseIn=expires_in;
                                }
                            }
                        }
                    }catch (SSLException e){
                    }catch (Exception e){
                    }finally {
                        // Runs on every path, including the early return, so an opened connection
                        // is always released.
                        if(httpURLConnection!=null){
                            httpURLConnection.disconnect();
                        }
                    }
                }finally {
                    // This outer finally gives exactly one callback per refresh, whether it
                    // succeeded, threw or was skipped; the value is null unless a new token was
                    // saved.
                    pSynTokenImpl.onSynTokenComplete(mAccessToken);
                }
            }
        });
    }

    /**
     * Resets memory and removes the stored entry, so both getToken and getTokenWithRefresh then
     * see no token.
     */
    private void clearToken(){
        mTokenExperiseIn=Long.MAX_VALUE;
        mAccessToken=null;
        new SharePrefrenceCache().clear(KEY_UBER_LITE_TOKEN);
    }
    //------------------------------------------------
    //google ad id api
    public String getGoogleAdid(){
        // Same memory-then-storage pattern as getToken.
        if(mGoogleAdId==null){
            mGoogleAdId=new SharePrefrenceCache().load(KEY_UBER_GOOGLE_AD_ID);
        }
        return mGoogleAdId;
    }

    public void getAdIdFromGooleService(){
        // Skips the lookup when an ID is in memory or storage; otherwise each call starts a new
        // task.
        if(TextUtils.isEmpty(getGoogleAdid())){
            //get ad id
            AsyncTask<Void,Void,String> task=new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    AdvertisingIdClient.Info idInfo=null;
                    try {
                        // Any failure leaves idInfo null; getId below then throws, the exception
                        // is caught, and the task returns null.
                        idInfo= AdvertisingIdClient.getAdvertisingIdInfo(ZenterexApplication.getContext());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    String adid=null;
                    try {
                        adid = idInfo.getId();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return adid;
                }
                @Override
                protected void onPostExecute(String pAdId) {
                    // Runs on the main thread. A null ID is kept in memory, but save ignores empty
                    // data, so nothing is stored and a later call fetches again.
                    mGoogleAdId=pAdId;
                    //save local
                    new SharePrefrenceCache().save(KEY_UBER_GOOGLE_AD_ID,mGoogleAdId);
                }
            };
            task.execute();
        }
    }
}
