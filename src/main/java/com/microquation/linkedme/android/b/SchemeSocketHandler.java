/*
 * Handles one accepted socket as a minimal HTTP endpoint that turns a GET /lkme?android_scheme=...
 * request line into an in-process broadcast carrying a deep-link URI. run checks the query pairs
 * and a fresh timestamp, parses the scheme into an Intent resolved to a browsable activity, then
 * applies per-device rules and an app-key check before broadcasting. Every exit path answers
 * through exactly one of sendOk or sendNoContent, and each of those also closes the socket.
 */
package com.microquation.linkedme.android.b;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.log.LMLogger;
import com.microquation.linkedme.android.referral.PrefHelper;
import com.microquation.linkedme.android.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchemeSocketHandler implements Runnable {

    private Context context;
    private Socket socket;

    public SchemeSocketHandler(Context context, Socket socket) {
        this.context = context;
        this.socket = socket;
    }

    /**
     * Writes a 204 status line, one header and the blank line that ends the headers, then closes
     * the socket; every rejection goes through here, so the client never learns which check
     * failed.
     */
    private void sendNoContent(Socket socket) {
        try {
            PrintWriter pw = new PrintWriter(socket.getOutputStream(), true);
            pw.print("HTTP/1.0 204" + "\r\n");
            pw.print("Content type: application/json" + "\r\n");
            pw.print("\r\n");
            pw.flush();
            socket.close();
        } catch (IOException e) {
            LMLogger.debugExceptionError(e);
        }
    }

    private void sendOk(Socket socket) {
        try {
            PrintWriter pw = new PrintWriter(socket.getOutputStream(), true);
            pw.print("HTTP/1.0 200" + "\r\n");
            pw.print("Content type: application/json" + "\r\n");
            pw.print("\r\n");
            pw.flush();
            socket.close();
        } catch (IOException e) {
            LMLogger.debugExceptionError(e);
        }
    }

    @Override
    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            //GET /lkme?android_scheme=xxxxxx
            String stemp = in.readLine();
            // Only the request line is read; null means the stream ended before a full line
            // arrived.
            if (stemp == null) {
                sendNoContent(socket);
                return;
            }
            //正则甄别非法协议
            Pattern pattern = Pattern.compile("\\/lkme\\?(android_scheme=\\S*)");
            // The group runs from android_scheme= to the next whitespace, so "GET
            // /lkme?android_scheme=abc&lm_timestamp=123 HTTP/1.1" yields
            // "android_scheme=abc&lm_timestamp=123"; android_scheme must therefore be the first
            // query parameter.
            Matcher matcher = pattern.matcher(stemp);
            if (!matcher.find()) {
                sendNoContent(socket);
                return;
            }
            if (matcher.groupCount() != 1) {
                sendNoContent(socket);
                return;
            }
            String ds = matcher.group(1);
            String[] dsp = TextUtils.split(ds, "&");
            if (dsp.length < 2) {
                sendNoContent(socket);
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            // Only pieces that split into exactly two parts are kept, and a repeated key keeps its
            // last value; a pair like "lm_timestamp=" still splits into two parts with an empty
            // value, which the isEmpty checks below reject.
            for (int k = 0; k < dsp.length; k++) {
                String[] temp = TextUtils.split(dsp[k], "=");
                if (temp.length == 2) {
                    map.put(temp[0], temp[1]);
                }
            }
            if (!map.containsKey("android_scheme")) {
                sendNoContent(socket);
                return;
            }
            if (!map.containsKey("lm_timestamp")) {
                sendNoContent(socket);
                return;
            }
            String uriScheme = map.get("android_scheme");
            if (TextUtils.isEmpty(uriScheme)) {
                sendNoContent(socket);
                return;
            }
            String lmtimestamp = map.get("lm_timestamp");
            if (TextUtils.isEmpty(lmtimestamp)) {
                sendNoContent(socket);
                return;
            }
            //防重放攻击
            assert lmtimestamp != null;
            // The timestamp is compared with epoch milliseconds and must lie between 500 ms before
            // and 1000 ms after now; with a clock of 10000 it accepts 9500 through 11000. A
            // non-numeric value throws NumberFormatException and ends in the catch as 204.
            if (Long.valueOf(lmtimestamp) < (new Date().getTime() - 500) || Long.valueOf(lmtimestamp) > (new Date().getTime() + 1000)) {
                sendNoContent(socket);
                return;
            }
            uriScheme = URLDecoder.decode(uriScheme, "UTF-8");
            uriScheme += "&lm_timestamp=" + lmtimestamp;
            // URI_INTENT_SCHEME accepts either a plain URI or an intent: URI with action, package
            // and extras; a malformed string throws and ends in the catch as 204.
            Intent intent = Intent.parseUri(uriScheme, Intent.URI_INTENT_SCHEME);
            //只接受网页可打开的链接，不接受指定组件
            if (intent != null && intent.getComponent() == null && intent.getSelector() == null) {
                // CATEGORY_BROWSABLE narrows resolution to activities declaring that category, and
                // MATCH_DEFAULT_ONLY to those also accepting CATEGORY_DEFAULT.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                //验证包名合法
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info == null) {
                    sendNoContent(socket);
                    return;
                }
                String packageName = info.activityInfo.packageName;
                if (packageName == null) {
                    sendNoContent(socket);
                    return;
                }
                //验证品牌
                String brands = PrefHelper.getInstance(context).getDeviceBrand().toLowerCase();
                //验证机型
                String models = PrefHelper.getInstance(context).getDeviceModel().toLowerCase();
                String startTypes = PrefHelper.getInstance(context).getStartType().toLowerCase();
                // Brand and start-type lists are parallel comma-separated strings, so brands
                // "xiaomi,huawei" with start types "0,1" on a HUAWEI device give startType "1"; a
                // model match or a brand index past the start-type list keeps "0".
                String startType="0";
                String[] brand = TextUtils.split(brands, ",");
                String[] model = TextUtils.split(models, ",");
                String[] startTypeArray = TextUtils.split(startTypes, ",");
                boolean enter = false;
                for (int k = 0; k < brand.length; k++) {
                    if (TextUtils.equals(brand[k], Build.BRAND.toLowerCase())) {
                        enter = true;
                        if(k<startTypeArray.length) {
                            startType = startTypeArray[k];
                        }
                        break;
                    }
                }
                for (int k = 0; k < model.length; k++) {
                    if (TextUtils.equals(model[k], Build.MODEL.toLowerCase())) {
                        enter = true;
                        break;
                    }
                }
                //命中品牌或机型时，非本应用的包名将被拒绝
                if (enter && !TextUtils.equals(packageName, context.getPackageName())) {
                    sendNoContent(socket);
                    return;
                }
                //非本应用的包名需要有效的appKey
                String key = "";
                // For this app's own package key stays empty, so hs_from is appended with no
                // value; any other package needs an app key of exactly 32 characters.
                if (!TextUtils.equals(packageName, context.getPackageName())) {
                    if (LinkedME.getInstance() != null) {
                        key = LinkedME.getInstance().getAppKey();
                    }
                    if (TextUtils.isEmpty(key) || (key.length() != 32)) {
                        sendNoContent(socket);
                        return;
                    }
                }
                //添加标示
                uriScheme += "&hs_from=" + key;
                // Parsed again so the intent includes hs_from; it is only null-checked, since the
                // broadcast carries the URI string instead.
                intent = Intent.parseUri(uriScheme, Intent.URI_INTENT_SCHEME);
                if ((PrefHelper.getInstance(context) != null)&&(startType.equals("1"))) {
                    PrefHelper.getInstance(context).setHttpServerUriScheme(uriScheme);
                }
                if (intent != null) {
                    //跳转APP
                    Intent intent1 = new Intent();
                    // LocalBroadcastManager delivers only to receivers registered in this process;
                    // code 40201 tags the event, broad_arg1 carries startType and broad_arg2 the
                    // final URI.
                    intent1.setAction("cc.linkedme.linkpage.MAIN_ACTION");
                    intent1.putExtra("code",40201);
                    intent1.putExtra("broad_arg1",startType);
                    intent1.putExtra("broad_arg2",uriScheme);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                    sendOk(socket);
                } else {
                    sendNoContent(socket);
                }
            } else {
                sendNoContent(socket);
            }
        } catch (Exception e) {
            // Number, URI and decoding failures all still answer 204 before being logged.
            sendNoContent(socket);
            LMLogger.debugExceptionError(e);
        }
    }
}
