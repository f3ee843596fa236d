/*
 * Buffers one record's key/value fields, plus a held WaTmpBody, an optional token and session
 * values, creating the body map and held body only when a getter first needs them. The
 * isBodyInited and isTmpBodyInited checks let callers look without allocating.
 */
package com.wa.base.wa.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WaBody {
    private HashMap<String, String> mBody;
    private WaTmpBody mTmpBody;
    private String mToken;
    private HashMap<String, String> mSessionValue;

    private boolean mIsPesudoKeyMode = false;

    public void setPesudoKeyMode(boolean isPesudoKeyMode) {
        this.mIsPesudoKeyMode = isPesudoKeyMode;
    }

    public boolean isPesudoKeyMode() {
        return mIsPesudoKeyMode;
    }

    public HashMap<String, String> getBody() {
        if(mBody == null) {
            mBody = new HashMap<String, String>();
        }

        return mBody;
    }

    public WaTmpBody getTmpBody() {
        if(mTmpBody == null) {
            mTmpBody = new WaTmpBody();
        }

        return mTmpBody;
    }

    public boolean isBodyInited() {
        return mBody != null;
    }

    public boolean isTmpBodyInited() {
        return mTmpBody != null;
    }

    /**
     * Writes " <body>" followed by each entry as key=value and a backquote, then " <hold>" and the
     * held body's text; a part that was never created is left out, so the result is an empty
     * string when neither exists.
     */
    public String getLogString(long length, String mTrc) {
        StringBuilder bodyLog = new StringBuilder();

        if(mBody != null) {
            Set<Map.Entry<String, String>> set = mBody.entrySet();
            for (Map.Entry<String, String> item : set) {
                bodyLog.append(item.getKey()).append("=").append(item.getValue()).append("`");
            }
        }

        StringBuilder retLog = new StringBuilder();
        if(mBody != null) {
            retLog.append(" <body>").append(bodyLog.toString());
        }

        if(mTmpBody != null) {
            retLog.append(" <hold>").append(mTmpBody.toString());
        }

        return retLog.toString();
    }

    /**
     * Counts as empty when each part is either uncreated or has no entries, so calling the lazy
     * getters alone does not make the body non-empty.
     */
    public boolean isEmpty() {
        return (mBody == null || mBody.isEmpty()) && (mTmpBody == null || mTmpBody.isEmpty());
    }

    public void setToken(String token) {
        mToken = token;
    }

    /**
     * A token set explicitly takes precedence; otherwise the body's value under tokenKey is used,
     * and the result is null when neither exists, without creating the body map.
     */
    public String getToken(String tokenKey) {
        return mToken != null ? mToken : ((mBody != null) ? mBody.get(tokenKey) : null);
    }

    public void setSessionValue(HashMap<String, String> sessionValue) {
        mSessionValue = sessionValue;
    }

    public HashMap<String, String> getSessionValue() {
        return mSessionValue;
    }
}
