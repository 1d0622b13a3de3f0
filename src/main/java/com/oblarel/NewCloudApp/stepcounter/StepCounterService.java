/*
 * Runs as a started service that counts steps and stores them with location and time in a local
 * SQLite table. onCreate registers a StepDetector on the accelerometer; each start command
 * carrying a "userid" extra starts location updates once and posts a message to stephandler. The
 * handler reads the step count saved in shared preferences, snapshots user id, last latitude and
 * longitude, current time and count into stepsInfo, resets the saved count to zero, and inserts
 * one row through StepDbHelper. Before inserting it empties the table when its first row is more
 * than three months old by gettime. FLAG is true from onCreate until onDestroy.
 */
package com.oblarel.NewCloudApp.stepcounter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class StepCounterService extends Service {
    public static Boolean FLAG = false;
    private SensorManager mSensorManager;
    private StepDetector detector;
    public SharedPreferences newstepsharedPreference;
    SharedPreferences datastepsharedPreference;
    int total_step = 0, day, hour, minute, year;
    boolean isstepclear = false;
    String dates = "";
    SimpleDateFormat sDateFormat;
    String newdates = "";
    String GetHealthSteps = "";
    long endtime = 0, starttime = 0;
    /**
     * lat and lon stay null until the first location callback arrives and are then overwritten by
     * every fix.
     */
    String userid = "", lat, lon, time;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Slot order uid, lat, lon, time, total_step matches the placeholders of the insert statement.
     */
    String[] stepsInfo = new String[5];
    Context context;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    JSONArray array;
    Thread thread;
    public LocationClient mLocationClient;


    /**
     * Called once per service instance from onStartCommand; the listener only stores coordinates,
     * so requests every 500 ms just keep lat and lon current.
     */
    private void InitLocation() {
        mLocationClient = new LocationClient(getApplicationContext());

        MyLocationListener myLocationListener = new MyLocationListener();


        mLocationClient.registerLocationListener(myLocationListener); //注册监听器


        LocationClientOption option = new LocationClientOption();


        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式为高精度


        option.setCoorType("bd09ll"); //设置返回经纬度坐标类型


        option.setScanSpan(500); //设置发起定位请求的间隔，单位ms


        option.setIsNeedAddress(true); //设置需要地址信息


        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            lat = location.getLatitude() + "";
            lon = location.getLongitude() + "";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("abouttag","--create");
        context=this;
        FLAG = true;
        // The detector receives accelerometer events at the UI delay rate until onDestroy
        // unregisters it.
        detector = new StepDetector(this);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(detector, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("abouttag","ondestroy");
        FLAG = false;
        if (detector != null)
            mSensorManager.unregisterListener(detector);
        if (mLocationClient != null)
            mLocationClient.stop();
    }

    /**
     * A Handler built without a Looper uses the one of the creating thread, here the main thread,
     * so the database work below runs there.
     */
    Handler stephandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // MODE_MULTI_PROCESS makes this reread values written from another process.
            newstepsharedPreference = getSharedPreferences("setp_shared_preferences", Context.MODE_MULTI_PROCESS);
            StepDetector.CURRENT_SETP = newstepsharedPreference.getInt("CURRENT_SETP", 0);
            total_step = StepDetector.CURRENT_SETP;

            sDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));

            Log.i("abouttag",total_step+"--total");
            stepsInfo[0]=userid;
            stepsInfo[1]=lat ;
            stepsInfo[2]=lon;
            stepsInfo[3]=time;
            stepsInfo[4]=String.valueOf(total_step);



            // Resetting to zero after reading makes each row hold the steps counted since the
            // previous message; commit() writes synchronously before the insert.
            SharedPreferences.Editor editor = newstepsharedPreference.edit();
            editor.putInt("CURRENT_SETP", 0);
            editor.commit();

            StepDetector.CURRENT_SETP=0;
            total_step=0;

            Log.i("abouttag",stepsInfo[4]+"--stepsInfo");
            StepDbHelper stepDbHelper = new StepDbHelper(context);


            try {
                // 第一条记录过旧时清空表格
                Cursor temp=stepDbHelper.getStepsInfo("select * from  act_pedometer  limit 0, 1 ", null);
                if (temp != null) {
                    while (temp.moveToNext()) {
                        String oldtime=temp.getString(temp.getColumnIndex("time"));
                        Log.i("abouttag",oldtime+"清楚表格");
                        long time=gettime(oldtime);
                        Log.i("abouttag",time+"清楚表格");

                        // A first row four months old gives 4 here, so the whole table is deleted
                        // and the new row becomes the only one.
                        if(time>3){
                            Log.i("abouttag","清楚表格");
                            stepDbHelper.dropStep("delete from act_pedometer");

                        }
                    }
                    temp.close();
                }
                Log.i("abouttag",userid+"--uid"+lat+ "--lat"  +lon+"--lon"+ time+"--time"  +total_step);

                stepDbHelper.savestepsInfo("insert into act_pedometer(uid,lat,lon,time,total_step) values (?,?,?,?,?)", stepsInfo);
                stepDbHelper.close();
            } catch (Exception e) {

                e.printStackTrace();
                Log.i("abouttag",e+"--cursor");
                // Closes the helper on failure as well; the cursor is not closed on this path.
                stepDbHelper.close();
            }

        }
    };

    // 返回给定时间距今的月数
    public long gettime(String startTime) {
        long day = 0;
        long s = 0;
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date start = df.parse(startTime);
            Date end = new Date();
            day = (end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24);
            day = (end.getTime() - start.getTime()) / 1000;
            s = day / (365 * 24 * 60 * 60);
            day = day % (365 * 24 * 60 * 60);
            s = Math.abs(s * 12 + (day / (30 * 24 * 60 * 60)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without the extra records nothing.
        if (intent != null && intent.hasExtra("userid")) {
            userid = intent.getStringExtra("userid");
            Log.i("abouttag",userid);
            if (mLocationClient == null) {
                Log.i("abouttag", userid);
                InitLocation();
            }
            // The row is written when the main looper handles this message, using the coordinates
            // known at that moment.
            Message message = new Message();
            message.what = 0;
            stephandler.sendMessage(message);
        }
        return super.onStartCommand(intent, flags, startId);
    }


}
