package com.zenterex.nineapps.base.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenterex.nineapps.ZenterexApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * local cache
 * <p>
 * Use SharedPreferences
 */
public final class SharePrefrenceCache {
    /**
     * Each entry is stored under its key as JSON holding the value under the same key, plus
     * DataTimeStamp and DataValidPeriod.
     */
    final static String SHARED_PREFERENCES_NAME = "com.zenterex.SharedPreferences";
    final static String KEY_DATA_TIME_STAMP = "DataTimeStamp";
    final static String KEY_DATA_VALID_PERIOD = "DataValidPeriod";

    private final SharedPreferences sharedPreferences;

    public SharePrefrenceCache() {
        sharedPreferences = ZenterexApplication.getApplication().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * load data & key match
     * @param key   data key
     * @return      data, null if it has expired
     */
    public String load(String key) {
        // Returns null for an empty key, a missing entry, bad JSON or expired data.
        String value = null;
        if(!TextUtils.isEmpty(key)){
            String json = sharedPreferences.getString(key, null);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (!isDataExpired(jsonObject)) {
                        value = jsonObject.getString(key);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return value;
    }

    /**
     * get data model
     *
     * @return DataMode
     */
    public DataModel loadWithModel(String key) {
        // Unlike load, returns the data even when expired; callers check isDataExpired. Returns null
        // for an empty key, a missing entry or bad JSON. A missing period becomes Long.MAX_VALUE
        // and a missing timestamp 0.
        DataModel dataModel = null;
        if(TextUtils.isEmpty(key)){
            return dataModel;
        }else{
            //need data model
            dataModel=new DataModel();
        }
        String json = sharedPreferences.getString(key, null);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                long timeStamp = jsonObject.optLong(KEY_DATA_TIME_STAMP);
                long dataValidPeriod = jsonObject.optLong(KEY_DATA_VALID_PERIOD, Long.MAX_VALUE);
                String data = jsonObject.getString(key);//获取内容

                dataModel.setData(data);
                dataModel.setCreatDataTime(timeStamp);
                dataModel.setDataVaildPeriod(dataValidPeriod);
            } catch (JSONException e) {
                dataModel=null;
            }
        } else {
            dataModel=null;
        }
        return dataModel;
    }

    /**
     * save data
     * @param key   keyId want save
     * @param data  data want save
     * @param dataPeriodTime data period time
     */
    public void save(String key, String data,long dataPeriodTime) {
        // Empty data or key is not saved, and any earlier entry under the key stays.
        if ((TextUtils.isEmpty(data) || TextUtils.isEmpty(key))) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, data);
            jsonObject.put(KEY_DATA_TIME_STAMP, System.currentTimeMillis());//time stamp
            jsonObject.put(KEY_DATA_VALID_PERIOD,dataPeriodTime);//data
            // apply() updates the in-memory preferences at once and writes to disk asynchronously.
            sharedPreferences.edit().putString(key, jsonObject.toString()).apply();
        } catch (JSONException e) {
        }
    }

    /**
     * save data cache
     *
     * @param key  keyId want save
     * @param data data want save
     */
    public void save(String key,String data){
        if ((TextUtils.isEmpty(data) || TextUtils.isEmpty(key))) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, data);
            jsonObject.put(KEY_DATA_TIME_STAMP, System.currentTimeMillis());//time stamp
            // A Long.MAX_VALUE period never expires, since now minus the timestamp cannot exceed
            // it.
            jsonObject.put(KEY_DATA_VALID_PERIOD,Long.MAX_VALUE);
            sharedPreferences.edit().putString(key, jsonObject.toString()).apply();
        } catch (JSONException e) {
        }
    }

    /**
     * returns true when the json data has expired
     */
    private boolean isDataExpired(JSONObject jsonObject) {
        if (jsonObject != null) {
            long creatTimeStamp = jsonObject.optLong(KEY_DATA_TIME_STAMP);
            long dataValidPeriod = jsonObject.optLong(KEY_DATA_VALID_PERIOD, Long.MAX_VALUE);
            long nowTimeStamp = System.currentTimeMillis();
            //the contents have expired
            if ((nowTimeStamp - creatTimeStamp) > dataValidPeriod) {
                return true;
            }
        }
        return false;
    }

    /**
     * clear data
     */
    public void clear(String key) {
        if (!TextUtils.isEmpty(key)) {
            sharedPreferences.edit().remove(key).apply();
        }
    }

    /**
     * get data valid time
     * @param key data key
     * @return remaining valid time of the data in millis
     */
    public long getDataValidTime(String key) {
        // Returned as is for an empty key or missing entry.
        long dataValidTime = Long.MAX_VALUE;
        if(!TextUtils.isEmpty(key)){
            String json = sharedPreferences.getString(key, null);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    long creatTimeStamp = jsonObject.optLong(KEY_DATA_TIME_STAMP);
                    long dataValidPeriod = jsonObject.optLong(KEY_DATA_VALID_PERIOD, Long.MAX_VALUE);
                    long nowTimeStamp = System.currentTimeMillis();
                    // e.g. created 1000, period 500, now 1200 gives 300; the value turns negative
                    // once expired.
                    dataValidTime = creatTimeStamp + dataValidPeriod - nowTimeStamp;
                } catch (JSONException e) {
                }
            }
        }
        return dataValidTime;
    }

    /**
     * Data model
     */
    public static final class DataModel {
        private String data;//data
        private long creatDataTime;//creat time
        private long dataVaildPeriod;//data valid period

        public String getData() {
            return data;
        }

        public void setData(String pData) {
            this.data = pData;
        }

        public long getCreatDataTime() {
            return creatDataTime;
        }

        public void setCreatDataTime(long pCreatDataTime) {
            this.creatDataTime = pCreatDataTime;
        }

        public long getDataVaildPeriod() {
            return dataVaildPeriod;
        }

        public void setDataVaildPeriod(long pDataVaildPeriod) {
            this.dataVaildPeriod = pDataVaildPeriod;
        }

        /**
         * Returns true when expired, by the same rule as isDataExpired(JSONObject).
         */
        public boolean isDataExpired() {
            long nowTimeStamp = System.currentTimeMillis();
            if (nowTimeStamp - creatDataTime>dataVaildPeriod) {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return "DataModel{" +
                    "data='" + data + '\'' +
                    ", creatDataTime=" + creatDataTime +
                    ", dataVaildPeriod=" + dataVaildPeriod +
                    '}';
        }
    }
}
