/*
 * Persists OAuth access tokens per media type, plus an API key, in one private SharedPreferences
 * file. saveToken turns redirect parameters into a JSON string holding the token and an absolute
 * expiry in epoch milliseconds, stored under the bundle's media_type value. getAccessToken parses
 * that string back into an Access2Token, and isAccessTokenValid and getTokenList build on it.
 * Every write uses commit, so it is finished on disk before the method returns.
 */
package com.baidu.sharesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token控制类
 * 
 */
public class AccessTokenHelper {

    /**
     * Despite the name, the value stored under this key is an absolute expiry time in epoch
     * milliseconds, not a duration; saveToken does the conversion.
     */
    private static final String EXPIRES = "expires_in";

    private SharedPreferences sp;

    public AccessTokenHelper(Context context) {
        // Every instance opens the same preferences file, so tokens saved through one helper are
        // read by any other.
        sp = context.getSharedPreferences("baidu_share_sdk", Context.MODE_PRIVATE);
    }

    /**
     * 删除token信息
     */
    public void cleanAccessToken(String mediaType) {
        sp.edit().remove(mediaType).commit();
    }

    /**
     * Returns null only when nothing is stored under mediaType. If the stored JSON cannot be parsed,
     * a token is still returned with whatever fields were set before the failure, so the expiry
     * may be left at 0.
     */
    public Access2Token getAccessToken(String mediaType) {
        if (sp.getString(mediaType, null) == null) {
            return null;
        }
        Access2Token token = new Access2Token();
        try {
            JSONObject json = new JSONObject(sp.getString(mediaType, null));
            token.setAccess_token(json.getString("access_token"));
            token.setExpires_time(json.getLong(EXPIRES));
        } catch (JSONException e) {

        }
        return token;
    }

    public String getApi_key() {
        return sp.getString("apikey", null);
    }

    /**
     * 获取到所有频道的token，并用逗号分割后返回
     */
    public String getTokenList(String[] channelIds) {
        String token = "";
        String token_ret = "";
        int len = channelIds.length;
        if (len > 0) {
            // Media types with nothing stored are skipped, and each token found gets a trailing
            // comma that is trimmed below. Example: ids {a, b, c} with tokens stored only for a
            // and c give "tA,tC"; an empty array, or no stored tokens, gives an empty string.
            for (String channelId : channelIds) {
                Access2Token access = getAccessToken(channelId);
                if (null != access)
                    token = token.concat(access.getAccess_token()).concat(",");
            }
            if (!"".equals(token)) {
                token_ret = token.substring(0, token.length() - 1);
            } else {
                token_ret = token;
            }
        }
        return token_ret;
    }

    public boolean isAccessTokenValid(String mediaType) {
        Access2Token access = getAccessToken(mediaType);
        if (access == null) {
            return false;
        }
        long expiresTime = access.getExpires_time();
        long nowTime = System.currentTimeMillis();
        // A token counts as valid only strictly before its stored expiry, so one whose JSON failed
        // to parse, with expiry left at 0, is treated as expired.
        return nowTime < expiresTime;
    }

    /**
     * 存储ApiKey
     */
    public void putApi_Key(String apiKey) {
        sp.edit().putString("apikey", apiKey).commit();
    }

    /**
     * 保存token，以media_type为键存储
     */
    public void saveToken(Bundle b) {
        if (b != null && !b.isEmpty()) {
            JSONObject json = new JSONObject();
            try {
                json.put("access_token", b.getString("access_token"));
                // The incoming expires_in is a count of seconds from now and is turned into an
                // absolute millisecond time. Example: expires_in "3600" saved at time T ms stores
                // T + 3,600,000.
                json.put(EXPIRES, System.currentTimeMillis() + Long.valueOf(b.getString("expires_in")).longValue() * 1000);
            } catch (JSONException e) {
            }
            // The entry is keyed by the bundle's media_type, so it replaces any earlier token for
            // that type.
            sp.edit().putString(b.getString("media_type"), json.toString()).commit();
        }
    }

    /**
     * Holder for one token; getAccessToken fills only the token and the expiry, so media_type
     * stays null on tokens read back from storage.
     */
    public class Access2Token {

        /**
         * 媒体类型
         */
        private String media_type;

        /**
         * 过期时间
         */

        private long expires_time;

        /**
         * AccessToken: 授权用户的唯一票据
         */
        private String access_token;

        public String getAccess_token() {
            return access_token;
        }

        public long getExpires_time() {
            return expires_time;
        }

        public String getMedia_type() {
            return media_type;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setExpires_time(long expires_time) {
            this.expires_time = expires_time;
        }

        public void setMedia_type(String media_type) {
            this.media_type = media_type;
        }

    }
}
