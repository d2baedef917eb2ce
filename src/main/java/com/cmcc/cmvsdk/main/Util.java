/*
 * Static device and network helpers that sit beside SdkView and share its static handler and
 * activity. getIMSI tries the standard telephony call and then several reflective vendor paths,
 * keeping a subscriber ID only if its two characters at index 3 and 4 match one of four codes.
 * javaGetNetworkType returns 0 for connected Wi-Fi, and otherwise reads an APN name, from a
 * content provider or the mobile network's extra info, and returns 1 or 2. The order-page helpers
 * delegate to SdkView, javaSendSMS sends a binary SMS, and javaGetUserAgent joins Build fields.
 */
package com.cmcc.cmvsdk.main;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class Util {
    /**
     * Queried only when the SDK level is below 17.
     */
    private static Uri  apnUri = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Reassigned on every javaGetNetworkType call, so both fields hold the result of the latest
     * query.
     */
    private static WifiManager wifiManager = null;
    private static WifiInfo wifiInfo;

    /**
     * 获取安卓系统SDK版本信息
     */
    private static int getSdkVersion() {
        // Falls back to 1 if the SDK string does not parse as an integer.
        int sdk = 1;
        try {
            sdk = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return sdk;
    }

    private static int getOperatorType(String imsi) {
        // Returns 1 when characters 3 and 4 are one of the four listed codes, 2 when the value is
        // null or under five characters, and 0 otherwise; for example "abc07xyz" gives "07" and so
        // 1, while "1234" gives 2.
        if (imsi != null && imsi.length() >= 5) {
            String code = (String) imsi.subSequence(3, 5);
            if (code.equals("00") || code.equals("02") || code.equals("07") || code.equals("08"))
                return 1;
        }
        else
        {
            return 2;
        }
        return 0;
    }

    public static String  getIMSI(Context pContext)
    {
        // 获取手机SIM卡imsi
        String imsi = null;

        //获得手机的IMSI号
        TelephonyManager telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);

        // The standard subscriber ID is read only when the SIM state is READY; otherwise imsi
        // stays null for the fallbacks below.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
        {
            imsi = telephonyManager.getSubscriberId();
        }

        if( (imsi != null) && (getOperatorType(imsi) == 1) )
        {
            return imsi;
        }

        try
        {
            // Reflective lookup of a vendor class for slot index 1; any failure, such as a missing
            // class, is printed and imsi keeps its previous value.
            Class<?> TelephonyManagerExClass = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            Object TelephonyManagerExObject = TelephonyManagerExClass.getDeclaredMethod("getDefault").invoke(null);
            Method getSubscriberId = TelephonyManagerExClass.getDeclaredMethod("getSubscriberId", new Class[] { int.class }) ;
            imsi = (String)getSubscriberId.invoke(TelephonyManagerExObject, new Object[] { Integer.valueOf(1) });
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        if( (imsi != null) && (getOperatorType(imsi) == 1) )
        {
            return imsi;
        }

        String userAgent = Util.javaGetUserAgent();
        // Only for user agents beginning with this exact string; unlike the other paths, a
        // non-null result here is returned without the operator check.
        if (userAgent.startsWith("lenovo_s868t_android")) {
            try {
                Class<?> TelphonyManager2 = Class.forName("android.telephony.TelephonyManager");
                Method getSubscriberIdMSMS=TelphonyManager2.getDeclaredMethod("getSubscriberIdMSMS", new Class[] { int.class });
                imsi=(String)getSubscriberIdMSMS.invoke(telephonyManager, new Object[]{Integer.valueOf(1)});
                if(imsi!=null)
                    return imsi;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        try
        {
            // Last fallback, through a system service named "phone2"; again, failures only print a
            // stack trace.
            Class<?> TelephonyManagerEx = Class.forName("android.telephony.TelephonyManager2");
            Method getSubscriberId=TelephonyManagerEx.getDeclaredMethod("getSubscriberId");
            imsi=(String)getSubscriberId.invoke(pContext.getSystemService("phone2"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The final filter means the method returns either an IMSI passing the operator check or
        // null.
        if((imsi==null)||(getOperatorType(imsi) != 1) )
        {
            imsi = null;
        }

        return imsi;
    }

    public static void javaSendSMS(String phonenumber,String message)
    {
        // With a null number or message, nothing is sent and the caller is not told.
        if(phonenumber == null || message == null)
        {
            return;
        }
        try
        {
            // Sent as a data message to port 0 with the default service centre and no sent or
            // delivery intents; the text becomes bytes in the platform default charset, and any
            // exception is only printed.
            SmsManager
                    .getDefault()
                    .sendDataMessage(
                            phonenumber,
                            null,
                            (short) 0,
                            message.getBytes(),
                            null,
                            null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /************************************************************************
     * 如果wifi处于连接然后返回0 否则 3gwap 返回1 否则3gnet返回2
     *
     * @Function int javaGetNetworkType
     ************************************************************************/
    public static int  javaGetNetworkType(Context pcontext)
    {
        String apn=null;
        wifiManager = (WifiManager)pcontext.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        // Wi-Fi counts only when it is enabled, associated (network ID not -1), has a non-null
        // SSID and is the connected active network; otherwise the APN checks below decide.
        if (wifiManager.isWifiEnabled() && (wifiInfo.getNetworkId() != -1)&&(wifiInfo.getSSID() != null))
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) pcontext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null&& activeNetInfo.isConnected())//有连接
            {
                boolean iswifi=(activeNetInfo.getType()==ConnectivityManager.TYPE_WIFI);
                if(iswifi)///有网络连接，而且是连接的无线
                {
                    return 0;
                }
            }
        }
        int sdkVersion=getSdkVersion();
        if ( sdkVersion< Build.VERSION_CODES.JELLY_BEAN_MR1)
        {//低版本，SDK版本号<17
            Cursor cursor = pcontext.getContentResolver().query(apnUri, null, null, null, null);
            // When several rows are returned, the loop keeps the "apn" column of the last one.
            while (cursor != null && cursor.moveToNext()) {
                apn = cursor.getString(cursor.getColumnIndex("apn"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        else
        {
            //高版本，SDK版本号≥17

            NetworkInfo ni =  ( (ConnectivityManager) pcontext.getSystemService(Context.CONNECTIVITY_SERVICE) ).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Only the exact extra-info strings "cmnet" or "cmwap" on a connected mobile network
            // set apn; anything else leaves it null.
            if (ni != null)
            {
                if ((ni.getExtraInfo()!=null)&& ni.getExtraInfo().equals("cmnet")){
                    if(ni.isConnected())
                    {
                        apn = "cmnet";
                    }
                }else if((ni.getExtraInfo()!=null)&&ni.getExtraInfo().equals("cmwap")){
                    if (ni.isConnected()){

                        apn = "cmwap";
                    }
                }

            }
        }
        // Case-insensitive match: "CMWAP" gives 1, while "cmnet", an empty string or null
        // (including no mobile connection at all) gives 2.
        if(apn != null && apn.length() > 0 && apn.toLowerCase().contains("wap"))
        {
            //有gprs wap
            return 1;
        }
        else
        {
            //有gprs gnet
            return 2;
        }
    }

    /**
     * 关闭订购的activity
     */
    public static void javaCloseOrderPage()
    {
        SdkView.finishActivity();
    }
    /*
    * 显示订购的activity
    */
    public static void javaShowOrderPage()
    {
        // Posts an empty message with what 0x103 to SdkView's static handler, so it is handled on
        // that handler's thread rather than the caller's.
        SdkView.handler.sendEmptyMessage(0x103);
    }

    public static String javaGetUserAgent()
    {
        String brandStr = android.os.Build.BRAND;
        String manufactory = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Fields are joined as brand_manufacturer_model, for example "x", "y" and "z" give
        // "x_y_z"; getIMSI compares the prefix of this string case-sensitively.
        String userAgent = brandStr + "_" + manufactory + "_" + model;
        return userAgent;
    }

}
