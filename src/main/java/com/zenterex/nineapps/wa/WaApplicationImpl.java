/*
 * Connects the analytics library to this app. onInit configures the library, registers which head
 * and body keys to collect, and installs a provider that computes each key's value from the device
 * on demand. The remaining overrides are callbacks the library calls. They encrypt and decrypt its
 * cache files, report the network type and storage directory, supply two collector endpoints, and
 * perform the HTTP POST upload. Every callback reads the single application Context captured in
 * the constructor.
 */
package com.zenterex.nineapps.wa;

import android.content.Context;
import android.os.Build;

import com.zenterex.nineapps.LogUtils;
import com.zenterex.nineapps.ZenterexApplication;
import com.zenterex.nineapps.utils.AndroidUtils;
import com.zenterex.nineapps.utils.ChannelUtils;
import com.zenterex.nineapps.utils.DisplayUtil;
import com.zenterex.nineapps.utils.EncryptUtils;
import com.zenterex.nineapps.utils.FileUtils;
import com.zenterex.nineapps.utils.NetworkUtils;
import com.wa.base.wa.WaEntry;
import com.wa.base.wa.adapter.WaApplication;
import com.wa.base.wa.component.WaStatService;
import com.wa.base.wa.config.WaSetting;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class WaApplicationImpl extends WaApplication {

    /**
     * Taken once in the constructor. Every provider lookup, network check and getSavedDir call
     * uses it.
     */
    private Context mContext;

    // release版WA_APPID、WA_APPLOG
    private static final int RELEASE_WA_APP_ID = 0;
    private static final String RELEASE_WA_APP_LOG = "YOUR_WA_APP_LOG";

    private static int gStatLogId = 0;

    public WaApplicationImpl() {
        mContext = ZenterexApplication.getContext();
    }


    /**
     * WaEntry.init runs first so that the settings and registrations after it apply to an
     * initialised library. Wi-Fi and mobile networks get the same upload interval of 5000.
     */
    @Override
    public void onInit() {

        WaEntry.init(RELEASE_WA_APP_LOG);
        WaSetting.setWifiUploadTimeInterval(5000L);
        WaSetting.setMobileUploadTimeInterval(5000L);

        // Head keys to collect. They must be the same set that initHeadOperationsStrategy puts
        // into its map below.
        String [] headOperationsStrategy = {
                Wa9AppsParams.KEY_SYSTEM_HEAD_VER,
                Wa9AppsParams.KEY_SYSTEM_HEAD_BID,
                Wa9AppsParams.KEY_SYSTEM_HEAD_CH,
                Wa9AppsParams.KEY_SYSTEM_HEAD_IMEI,
                Wa9AppsParams.KEY_SYSTEM_HEAD_SN,
                Wa9AppsParams.KEY_SYSTEM_HEAD_SID,

                Wa9AppsParams.KEY_SYSTEM_HEAD_BRAND,
                Wa9AppsParams.KEY_SYSTEM_HEAD_MODEL,
                Wa9AppsParams.KEY_SYSTEM_HEAD_MANUFACTURER,
                Wa9AppsParams.KEY_SYSTEM_HEAD_ROM,
                Wa9AppsParams.KEY_SYSTEM_HEAD_CPU_ABI,
                Wa9AppsParams.KEY_SYSTEM_HEAD_VERCODE,
                Wa9AppsParams.KEY_SYSTEM_HEAD_OSVER,

                Wa9AppsParams.KEY_SYSTEM_HEAD_SDK_INT,
                Wa9AppsParams.KEY_SYSTEM_HEAD_LANG,
                Wa9AppsParams.KEY_SYSTEM_HEAD_COUNTRY,
                Wa9AppsParams.KEY_SYSTEM_HEAD_IMSI,
                Wa9AppsParams.KEY_SYSTEM_HEAD_WIDTH,
                Wa9AppsParams.KEY_SYSTEM_HEAD_HEIGHT,
                Wa9AppsParams.KEY_SYSTEM_HEAD_ISLOW,
                Wa9AppsParams.KEY_SYSTEM_HEAD_BUILD_TYPE,
                Wa9AppsParams.KEY_SYSTEM_HEAD_FLAVOR,
                Wa9AppsParams.KEY_SYSTEM_HEAD_MEMORY,

        };

        String [] bodyOperationsStrategy = {
                Wa9AppsParams.KEY_SYSTEM_BODY_TIME,
                Wa9AppsParams.KEY_SYSTEM_BODY_MAC,
                Wa9AppsParams.KEY_SYSTEM_BODY_NETWORK,
        };

        // Passed empty, so no keys are registered for aggregation time; only the END mode is
        // given.
        String [] aggTmOperationsStrategy = {};

        WaEntry.initSetGlobalAutoCfg(headOperationsStrategy,
                        bodyOperationsStrategy,
                        WaEntry.AggTmCfg.END,
                        aggTmOperationsStrategy);


        // The library calls getData with each registered key. The value is resolved fresh on every
        // call, so nothing is cached here.
        WaEntry.initSetSystemDataImpl(new WaEntry.WaSystemDataProvider() {
            @Override
            public String getData(final String key) {
                // Stays null for any key without a matching branch, so such keys are reported with
                // a null value.
                String value = null;
                if (Wa9AppsParams.KEY_SYSTEM_HEAD_VER.equals(key)) { // version
                    value = AndroidUtils.getVersionName(mContext);
                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_BID.equals(key)) {
                    value = ChannelUtils.getChannel();
                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_IMEI.equals(key)) {
                    value = AndroidUtils.getImeiId(mContext);
                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_SN.equals(key) ||
                        Wa9AppsParams.KEY_SYSTEM_HEAD_SID.equals(key)) {
                    value = AndroidUtils.getUid(mContext);

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_BRAND.equals(key)) {
                    value = Build.BRAND;
                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_MODEL.equals(key)) {
                    value = Build.MODEL;

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_MANUFACTURER.equals(key)) {
                    value = Build.MANUFACTURER;

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_ROM.equals(key)) {
                    value = Build.MANUFACTURER;

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_CPU_ABI.equals(key)) {
                    value = AndroidUtils.getCpuType();

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_VERCODE.equals(key)) {
                    // Numeric results are turned into strings with String.valueOf, because the
                    // provider contract returns String. For example, a version code of 42 becomes
                    // "42".
                    value = String.valueOf(AndroidUtils.getVersionCode(mContext));

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_OSVER.equals(key)) {
                    value = Build.VERSION.RELEASE;
                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_SDK_INT.equals(key)) {
                    value = String.valueOf(android.os.Build.VERSION.SDK_INT);

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_LANG.equals(key)) {
                    value = Locale.getDefault().getLanguage();

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_COUNTRY.equals(key)) {
                    value = AndroidUtils.getCountryId(mContext);

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_IMSI.equals(key)) {
                    value = AndroidUtils.getImsiId(mContext);

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_WIDTH.equals(key)) {
                    value = String.valueOf(DisplayUtil.getScreenWidth(mContext));

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_HEIGHT.equals(key)) {
                    value = String.valueOf(DisplayUtil.getScreenHeight(mContext));

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_ISLOW.equals(key)) {
                    value = String.valueOf(AndroidUtils.isLowMemoryDevice(mContext));

                } else if (Wa9AppsParams.KEY_SYSTEM_HEAD_MEMORY.equals(key)) {
                    value = String.valueOf(AndroidUtils.getTotalMemory(mContext));

                } else if (Wa9AppsParams.KEY_SYSTEM_BODY_MAC.equals(key)) {
                    value = AndroidUtils.getMacAddress(mContext);

                } else if (Wa9AppsParams.KEY_SYSTEM_BODY_TIME.equals(key)) {
                    // Formats the current moment as "yyyy-MM-dd HH:mm:ss" in the device's default
                    // time zone and locale. A new formatter is built on every call, so concurrent
                    // calls never share one.
                    long currentTime = System.currentTimeMillis();
                    Date date = new Date(currentTime);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    value = formatter.format(date);
                }
                return value;
            }

            // Puts 1 for every head key, the same 23 keys as the onInit array. A key present in
            // one place but not the other falls out of step.
            @Override
            public void initHeadOperationsStrategy(HashMap<String, Integer> operationsStrategy) {
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_VER, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_BID, 1);

                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_CH, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_IMEI, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_SN, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_SID, 1);

                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_BRAND, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_MODEL, 1);

                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_MANUFACTURER, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_ROM, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_CPU_ABI, 1);

                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_VERCODE, 1);

                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_OSVER, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_SDK_INT, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_LANG, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_COUNTRY, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_IMSI, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_WIDTH, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_HEIGHT, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_ISLOW, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_BUILD_TYPE, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_FLAVOR, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_HEAD_MEMORY, 1);

            }

            // Holds the same three keys as bodyOperationsStrategy in onInit.
            @Override
            public void initBodyOperationsStrategy(HashMap<String, Integer> operationsStrategy) {

                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_BODY_TIME, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_BODY_NETWORK, 1);
                operationsStrategy.put(Wa9AppsParams.KEY_SYSTEM_BODY_MAC, 1);
            }
        });

    }

    /**
     * Session data, and the upload payload in encodeForUploading, pass through unchanged. Only the
     * file cache is encrypted.
     */
    @Override
    public byte[] sessionDataEncode(byte[] data) {
        return data;
    }

    @Override
    public byte[] sessionDataDecode(byte[] data) {
        return data;
    }

    /**
     * Returns false in two cases: when writing throws, or when EncryptUtils.encrypt returns null.
     * In the null case no stream is opened, so the file is not created or overwritten.
     */
    @Override
    public boolean encodeData2File(byte[] data, File file) {
        FileOutputStream fos = null;
        byte[] encodeByte = null;
        try {
            encodeByte = EncryptUtils.encrypt(data);
            if (encodeByte != null) {
                fos = new FileOutputStream(file);
                fos.write(encodeByte);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Checked after the finally block, so any opened stream is already closed before the
        // method reports the encryption failure.
        if(encodeByte == null) {
            LogUtils.e("wa", "AES加密错误！！！！！");
            return false;
        }
        return true;
    }

    /**
     * The buffer is sized from file.length(), truncated to int. If the file is missing, length()
     * is 0, so an empty array still reaches decrypt. The read exceptions are only printed, and
     * decryption runs anyway.
     */
    @Override
    public byte[] decodeFile2Data(File file) {
        FileInputStream fis = null;
        byte[] buffer = null;
        try {
            buffer = new byte[(int)file.length()];
            fis = new FileInputStream(file);

            fis.read(buffer);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A null result from decrypt is logged and returned to the library unchanged.
        byte[] decodedBuffer = EncryptUtils.decrypt(buffer);
        if(null == decodedBuffer) {
            LogUtils.e("wa", "AES解密错误！！！！！");
        }
        return decodedBuffer;
    }

    @Override
    public byte[] encodeForUploading(byte[] data) {
        return data;
    }

    @Override
    public String getEncodedTypeForUploading() {
        return null;
    }

    @Override
    public void assertFail(String msg) {

    }

    @Override
    public boolean isWifiNetwork() {
        return NetworkUtils.networkIsWifi(mContext);
    }

    @Override
    public boolean isMobileNetwork() {
        return NetworkUtils.networkIsMobile(mContext);
    }

    /**
     * Context.getDir creates the private directory if it is absent, so the returned path can be
     * written to without further checks.
     */
    @Override
    public String getSavedDir() {
        return mContext.getDir("wa", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Uses the same IMEI value that getData returns for the "imei" head key.
     */
    @Override
    public String getUUID() {
        return AndroidUtils.getImeiId(mContext);
    }

    @Override
    public String[] getWaServerUrls() {
        // Returns two endpoints on the same host that differ only by port.
        String [] url = null;
        try {
            url = new String[2];
            url[0] = "http://gj.applog.uc.cn:80/collect?uc_param_str=";
            url[1] = "http://gj.applog.uc.cn:9081/collect?uc_param_str=";

        } catch(Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public HashMap<String, String> getPublicHead() {
        return null;
    }

    /**
     * Sends the raw bytes as a POST body, with connect and read timeouts of 30 seconds each. Any
     * exception yields null instead of a result object. A non-200 response still returns a result
     * with the status code and size, but retByteArray stays unset.
     */
    @Override
    public WaUploadRetStruct upload(String urlString, byte[] data) {

        WaUploadRetStruct waRet = new WaUploadRetStruct();

        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");

            // The body is closed before getResponseCode, so the request is complete before the
            // code waits for the response.
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            dos.write(data);
            dos.close();

            int responseCode = urlConnection.getResponseCode();

            // Set only after a response code has arrived. A failure before that point returns null
            // rather than a partly filled result.
            waRet.uploadedSize = data.length;
            waRet.statusCode = responseCode;

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                waRet.retByteArray = FileUtils.readStream(inputStream);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is dropped on every path, including the early null returns from the
            // catch blocks.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return waRet;
    }

    @Override
    public Class<? extends WaStatService> getStatService() {
        return null;
    }

}
