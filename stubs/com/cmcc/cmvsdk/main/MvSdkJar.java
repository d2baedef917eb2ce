/*
 * Stand-in for the carrier video SDK's facade (the real jar is not served by any registry).
 * Sign-in and billing are plain stand-ins: a login needs a non-empty key and a China Mobile SIM,
 * and no content counts as bought unless a test's own call to markBought says so. The content
 * service is a small working one over the catalogue below. Results reach the caller's Handler as
 * Message.what (+ obj), with the codes the app's handlers read.
 */
package com.cmcc.cmvsdk.main;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MvSdkJar {
    static final int LOGIN_OK = 11;
    static final int NOT_BOUGHT = 21;
    static final int PLAY_URL = 22;
    static final int BAD_PARAMS = 23;
    static final int OTHER_NETWORK = 15;
    static final int CONTENT_LIST = 61;
    static final int CONTENT_DETAIL = 71;
    static final int BAD_KEY = 915;

    /** node id -> (content id -> title) */
    private static final Map<String, Map<String, String>> CATALOGUE = new HashMap<String, Map<String, String>>();
    static {
        Map<String, String> mv = new LinkedHashMap<String, String>();
        mv.put("602078212", "容祖儿单曲《飘红》官方版MV");
        mv.put("602078210", "信全新单曲《冷火》官方版MV");
        mv.put("602078213", "井柏然之《不能忘》官方版MV");
        mv.put("602078208", "EXO主打曲MV之《CallMeBaby》");
        mv.put("602078216", "2NE1《FallingInLove》官方版");
        mv.put("602078221", "赤褐色摇滚乐精神《当时》MV");
        CATALOGUE.put("10623624", mv);
    }

    /** content id -> play URL of the contents a test marked bought */
    private static final Map<String, String> bought = new HashMap<String, String>();

    static Context appContext;
    private static String userId;

    public static int init(Context context, int mode, String config) {
        appContext = context.getApplicationContext();
        userId = null;
        return 0;
    }

    /** Test-only: marks a content as bought, with the URL that doAuth then hands out. */
    public static void markBought(String contentId, String playUrl) {
        bought.put(contentId, playUrl);
    }

    public static int doLogin(Context context, String channelID, String appID, String packageName,
                              String key, Handler handler) {
        if (isEmpty(key)) {
            handler.obtainMessage(BAD_KEY).sendToTarget();
            return 0;
        }
        String imsi = Util.getIMSI(context);
        if (imsi == null) {
            handler.obtainMessage(OTHER_NETWORK).sendToTarget();
            return 0;
        }
        userId = "u" + imsi;
        handler.obtainMessage(LOGIN_OK, userId).sendToTarget();
        return 0;
    }

    public static int doAuth(Context context, String nodeID, String contentId, String liveId,
                             int type, String rate, String channelID, String appID,
                             String packageName, int authType, String key, Handler handler) {
        if (userId == null) {
            return 2;
        }
        if (isEmpty(key)) {
            handler.obtainMessage(BAD_KEY).sendToTarget();
        } else if (bought.containsKey(contentId)) {
            handler.obtainMessage(PLAY_URL, bought.get(contentId)).sendToTarget();
        } else {
            handler.obtainMessage(NOT_BOUGHT).sendToTarget();
        }
        return 0;
    }

    public static int getContentList(Context context, String nodeID, String channelID, String appID,
                                     String packageName, int pageIdx, int pageSize, String key,
                                     Handler handler) {
        Map<String, String> node = CATALOGUE.get(nodeID);
        if (isEmpty(key)) {
            handler.obtainMessage(BAD_KEY).sendToTarget();
        } else if (node == null || pageIdx < 1 || pageSize < 1) {
            handler.obtainMessage(BAD_PARAMS).sendToTarget();
        } else {
            JSONArray page = new JSONArray();
            int index = 0;
            for (Map.Entry<String, String> content : node.entrySet()) {
                if (index / pageSize == pageIdx - 1) {
                    page.put(content(content.getKey(), content.getValue()));
                }
                index++;
            }
            handler.obtainMessage(CONTENT_LIST, page.toString()).sendToTarget();
        }
        return 0;
    }

    public static int getContentDetail(Context context, String nodeID, String contentId,
                                       String channelID, String appID, String packageName,
                                       String key, Handler handler) {
        Map<String, String> node = CATALOGUE.get(nodeID);
        if (isEmpty(key)) {
            handler.obtainMessage(BAD_KEY).sendToTarget();
        } else if (node == null || !node.containsKey(contentId)) {
            handler.obtainMessage(BAD_PARAMS).sendToTarget();
        } else {
            handler.obtainMessage(CONTENT_DETAIL, content(contentId, node.get(contentId)).toString())
                    .sendToTarget();
        }
        return 0;
    }

    private static JSONObject content(String id, String title) {
        try {
            return new JSONObject().put("id", id).put("title", title);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
