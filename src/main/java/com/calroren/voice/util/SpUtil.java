/*
 * Static helpers built around the private "data" shared-preferences file, plus a few device
 * lookups. They store an ad flag, a token fetched over HTTP, and the time of the last VIP refresh.
 * Latitude and longitude come from the last known fix of the best enabled provider, falling back
 * to the network provider and then to 0.0. getVip reads the VIP status from UserCenter login data
 * and triggers a refresh once the stored refresh time is more than 180 seconds old.
 */
package com.calroren.voice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import cn.pinode.serveradapter.UserCenter;
import cn.pinode.serveradapter.model.LoginData;

import com.dalritor.voice.BuildConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SpUtil {
    /**
     * Public and not final, so any caller can replace it at runtime.
     */
    public static String CHANNEL = "oppo";


    /**
     * Uses commit, which writes to disk before returning, while the other writers in this class
     * use apply.
     */
    public static void saveSp(Context context, boolean ad){
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("ad", ad);
        edit.commit();
    }
    /**
     * Returns 0.0 when neither provider has a fix or any exception occurs, such as a missing
     * location permission.
     */
    public static double getLat(Context context){
        double lat = 0.0;
        try {
            Location location = getLocation(context);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if(location != null){
                lat = location.getLatitude();
            }else{
                // Used only when the best provider has no last known fix.
                Location location1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(location1!=null){
                    lat = location1.getLatitude();
                }

            }
        }catch (Exception e){

        }
        return lat;
    }

    /**
     * Returns null when no enabled provider matches the criteria or a lookup throws.
     */
    private static Location getLocation(Context context){
        Location location = null;
        try {

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置为最大精度
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW); // 设置为低功耗

            // Passing true limits the choice to enabled providers.
            String provider = locationManager.getBestProvider(criteria, true);
            if(provider != null && provider.length()>0){
                location = locationManager.getLastKnownLocation(provider);
            }

        }catch (Exception e){

        }
        return location;
    }

    /**
     * Works the same way as getLat but calls getLocation again, so latitude and longitude can come
     * from different fixes.
     */
    public static double getLng(Context context){
        double lng = 0.0;
        try {
            Location location = getLocation(context);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if(location != null){
                lng = location.getLongitude();
            }else{
                Location location1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(location1!=null){
                    lng = location1.getLongitude();
                }

            }
        }catch (Exception e){

        }
        return lng;
    }
    /**
     * Only the two listed operator strings map to CdmaCellLocation, and any other string maps to
     * GsmCellLocation. A null operator throws.
     */
    public static String randCellLocation(String operator){
        if(operator.equals("46007")||operator.equals("46003")){
            return "CdmaCellLocation";
        }else{
            return "GsmCellLocation";
        }
    }
    /**
     * Returns false when the flag was never saved.
     */
    public static boolean getSp(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("ad", false);
    }
    /**
     * Fetches the token asynchronously. The callback runs on an OkHttp background thread, and a
     * network failure leaves any stored token unchanged.
     */
    public static void getBaiduToken(Context mContext){

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request
                .Builder()
                .url(UtilHelper.makeUrl("/api/baidu/token"))
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res =  response.body().string();
                Log.e("dalritor_log", "baidutoken response received");

                try {

                    JSONObject jsonRes = new JSONObject(res);
                    // Expects the token at payload.access_token. A missing key or bad JSON throws,
                    // the exception is caught, and nothing is stored.
                    JSONObject payload = jsonRes.getJSONObject("payload");
                    String access_token = payload.getString("access_token");
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("access_token", access_token);
                    edit.apply();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


    }

    /**
     * Returns null until a token fetch has succeeded.
     */
    public static String getBaiduToke(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedPreferences.getString("access_token", null);
    }
    public static boolean getVip(Context context){

        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);


        LoginData data = UserCenter.getInstance(context).getData();
        boolean isVip = false;
        if(data!=null && data.isVip()){
            isVip = true;
        }

        if (isVip){
            // When no time is stored, the default is now, so passTime is 0 and no refresh happens.
            // With a stored 1000 and a current 1200, passTime is 200, which is over 180, so a
            // refresh runs.
            long startTime = sharedPreferences.getLong("updateTime",System.currentTimeMillis()/1000);
            long endTime = System.currentTimeMillis()/1000;
            long passTime = endTime - startTime;
           if (passTime > 180){
               // The current time is saved before the refresh, so calls within the next 180
               // seconds skip it.
               updateUserInfo(context);
               UserCenter.getInstance(context).updateUserInfo();
            }
        }

        return isVip;
    }

    public static void updateUserInfo(Context context){
        // The time is kept in seconds to match the arithmetic in getVip.
        long currentTime = System.currentTimeMillis()/1000;


        SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);

        sharedPreferences.edit().putLong("updateTime", currentTime).apply();
    }

    public static int getVersionCode(Context context) {
        // Returns the version code compiled into the build, whatever the context.
        return BuildConfig.VERSION_CODE;
    }
}
