/*
 * Runs as a foreground service that records location fixes for one trip title. onStartCommand
 * reads Title_id from the start intent, shows the notification, and asks CustomLocationManager for
 * a location with a 20-second timeout. Each location passed to onComplete is stored through Dao
 * under Title_id. When the store succeeds, it is broadcast with SERVICE_ACTION, tag 1, the title
 * id and the Location. A timeout on that first request broadcasts tag 0 and stops the service. The
 * bound MyBinder pauses and resumes updates, and button and status flags are kept in static fields
 * here and mirrored into MyMapView.
 */
package t.hirata.tabilog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.File;

// 位置情報を取得してデータベースに保存し、ブロードキャストで通知するサービスです

public class MyGpsServise extends Service {


    private Context context;
    /**
     * Action of every broadcast this service sends; receivers tell them apart by the int extra
     * tag, where 1 carries Title_id and location and 0 reports a first-request timeout.
     */
    public static final String SERVICE_ACTION = "MyGpsService_Location";

    // タイトル新規作成時のIDの参照用変数
    protected static int Title_id = -1;

    // activityからこのサービスの稼働状況を参照する為のフラグ
    // 0は停止中または一時停止中, 1は稼働中
    protected static int GPS_SERVICE_FLAG = 0;

    /**
     * Request code of the notification's PendingIntent; with FLAG_CANCEL_CURRENT a new pending
     * intent under this code replaces the earlier one.
     */
    private int MYGPSSERVICE_CODE = 0;

    // 位置情報取得のタイムアウト(ms)
    private static final int LOCATION_TIME_OUT = 20000;

    // サービス実行中にCPUをスリープさせない為に
    private static PowerManager.WakeLock lock;
    private PowerManager pm;

    // ノーティフィケーション関連の変数
    private NotificationManager nm;
    /**
     * Kept after showNotify so pause and restart only change the content text and rebuild the
     * notification.
     */
    private NotificationCompat.Builder builder;
    private Notification notify;
    /**
     * Set only on API 26 and above; onDestroy checks it before deleting the channel.
     */
    private NotificationChannel channel;
    private PendingIntent pending;

    // buttonとtextviewのインスタンス
    private Button onClickStartBtn;
    /**
     * These views are fetched again from MyMapView in each callback before use.
     */
    private Button  onClickStopBtn;
    private TextView statusText;

    // 各ボタンの状態を保持する変数
    // 0:onClickStartEnaBtn無効　1:onClickStartEnaBtn有効
    protected static int StartBtnEnaFlag = 1;
    // 1:新規開始　2:一時停止
    protected static int StartBtnFlag = 0;
    // 0:無効 1:有効
    protected static int StopBtnFlag = 0;
    protected static int CameraBtnFlag = 0;
    protected static int CommentBtnFlag = 0;

    // 再開後に取得した位置情報データ
    private double lat;
    private double lng;
    /**
     * Written only by the ServiceRestart callback; the onStartCommand callback uses locals of the
     * same names.
     */
    private long date;

    /**
     * Created in onStartCommand; while it is null, the binder's pause and restart do nothing.
     */
    private CustomLocationManager mCustomLocationManager;

    private Dao mDao;

    //バインダークラス
    class MyBinder extends Binder {

        /**
         * Stops updates and switches the UI and notification to paused: the start button gets its
         * second label with StartBtnFlag 2, the status turns red, and GPS_SERVICE_FLAG drops to 0
         * so the next fix in ServiceRestart counts as a resumption. The wake lock and Title_id are
         * left as they are.
         */
        public void ServicePause(){
            // 位置情報の取得を停止
            if(mCustomLocationManager != null) {
                mCustomLocationManager.removeUpdate();

                Toast.makeText(getApplicationContext(), R.string.toast_gps_pause, Toast.LENGTH_LONG).show();

                onClickStartBtn = MyMapView.getOnClickStartBtn();
                statusText = MyMapView.getStatusText();

                onClickStartBtn.setText(R.string.onClickStart2);
                StartBtnFlag = 2;
                MyMapView.setStartBtnFlag(2);

                // mapviewのstatus変更
                statusText.setText(R.string.mymapview_statustext2);
                statusText.setBackgroundColor(Color.rgb(203, 63, 60));

                // ノーティフィケーションのstatus変更
                builder.setContentText(getString(R.string.mymapview_statustext2));
                notify = builder.build();
                // Calling startForeground again with the same id replaces the shown notification
                // with the rebuilt one.
                startForeground(R.string.app_name, notify);

                GPS_SERVICE_FLAG = 0;
            }

        }

        /**
         * Requests locations again with the same 20-second timeout; here a timeout only re-enables
         * the start button and the service keeps running.
         */
        public void ServiceRestart(){
            // 位置情報の取得を再開
            if(mCustomLocationManager != null){
                mCustomLocationManager.getNowLocationData(LOCATION_TIME_OUT, new CustomLocationManager.LocationCallback() {
                    @Override
                    public void onTimeout() {
                        Toast.makeText(getApplicationContext(), R.string.toast_timeout, Toast.LENGTH_LONG).show();

                        onClickStartBtn = MyMapView.getOnClickStartBtn();

                        onClickStartBtn.setEnabled(true);
                        StartBtnEnaFlag = 1;
                        MyMapView.setStartBtnEnaFlag(1);
                    }

                    @Override
                    public void onComplete(Location location) {

                        // GPS_SERVICE_FLAG is 0 only for the first fix after a pause, so the
                        // switch back to running happens once and later fixes are just stored and
                        // broadcast.
                        if (GPS_SERVICE_FLAG == 0){

                            Toast.makeText(getApplicationContext(), R.string.toast_gps_restart_success, Toast.LENGTH_SHORT).show();

                            onClickStartBtn = MyMapView.getOnClickStartBtn();
                            statusText = MyMapView.getStatusText();

                            onClickStartBtn.setText(R.string.onClickStart1);
                            StartBtnFlag = 1;
                            MyMapView.setStartBtnFlag(1);

                            onClickStartBtn.setEnabled(true);
                            StartBtnEnaFlag = 1;
                            MyMapView.setStartBtnEnaFlag(1);
                            // mapviewのstatus変更
                            statusText.setText(R.string.mymapview_statustext1);
                            statusText.setBackgroundColor(Color.rgb(154, 193, 74));

                            // ノーティフィケーションのstatus変更
                            builder.setContentText(getString(R.string.mymapview_statustext1));
                            notify = builder.build();
                            startForeground(R.string.app_name, notify);

                            GPS_SERVICE_FLAG = 1;
                            // Turns polyline drawing in MyMapView back on.
                            MyMapView.setTraceFlag(1);
                        }

                        date = location.getTime();
                        lat = location.getLatitude();
                        lng = location.getLongitude();


                        // A fix is broadcast only after it is stored under the current Title_id;
                        // on failure a toast is shown and the point is neither retried nor sent.
                        if (mDao.setLocationData(Title_id, date, lat, lng)) {
                            Intent intent = new Intent(SERVICE_ACTION);
                            intent.putExtra("tag", 1);
                            intent.putExtra("Title_id", Title_id);
                            intent.putExtra("location", location);
                            sendBroadcast(intent);
                        } else {
                            // GPSデータ追加失敗
                            Toast.makeText(getApplicationContext(), R.string.datebase_error2, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new MyBinder, but all of them act on this service's shared fields.
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Must be set before showNotify, which builds its PendingIntent from context.
        context = this;

        // Title_id comes from the caller; -1 makes the first fix create a new title row, and any
        // other value continues that title.
        Bundle extras = intent.getExtras();
        Title_id = extras.getInt("Title_id");

        pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Created on each start command but acquired only once the first fix has been handled.
        lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyTag");

        mDao = new Dao(context);

        //foreground処理
        showNotify();

        // 現在位置を取得
        mCustomLocationManager = new CustomLocationManager(this);
        // First location request; a timeout here ends the whole service, unlike ServiceRestart.
        mCustomLocationManager.getNowLocationData(LOCATION_TIME_OUT, new CustomLocationManager.LocationCallback() {
            @Override
            public void onTimeout() {
                Toast.makeText(getApplicationContext(), R.string.toast_timeout, Toast.LENGTH_LONG).show();

                onClickStartBtn = MyMapView.getOnClickStartBtn();

                onClickStartBtn.setEnabled(true);
                StartBtnEnaFlag = 1;
                MyMapView.setStartBtnEnaFlag(1);

                // サービス強制処理時に送信するブロードキャストデータ
                Intent intent = new Intent(SERVICE_ACTION);
                // tag 0 carries no Title_id or location.
                intent.putExtra("tag", 0);
                // サービスタイムアウトエラー
                sendBroadcast(intent);
                // stopSelf leads to onDestroy, which resets the flags and Title_id.
                stopSelf();
            }

            @Override
            public void onComplete(Location location) {

                // Three cases: not running with Title_id -1 creates a title, not running with a
                // known id continues it, and running (flag 1) skips both and only stores the fix.
                if (GPS_SERVICE_FLAG == 0 && Title_id == -1 ) {

                    long currentdate = System.currentTimeMillis();

                    // The title row is inserted with currentdate and then looked up by that same
                    // value. For example, an insert at 1000 ms is found again by searching for
                    // date 1000, which yields the new id.
                    if( mDao.GpsStartTitleInsert(getString(R.string.new_recode), currentdate)){

                        Title_id = mDao.getTitletbIdByDate(currentdate);

                        // Makes a folder named by the id under the app folder on the first storage
                        // path; id 12 gives .../folder_name/12. A mkdir failure only shows a toast
                        // and recording goes on.
                        File file = new File(StorageCheck.getStoragePaths(context).get(0) + "/" + getString(R.string.folder_name), String.valueOf(Title_id));
                        if (!file.exists()){
                            if (!file.mkdir()){
                                //エラー処理
                                Toast.makeText(getApplicationContext(), R.string.mkdir_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        Toast.makeText(getApplicationContext(), R.string.toast_gps_success, Toast.LENGTH_SHORT).show();

                        onClickStartBtn = MyMapView.getOnClickStartBtn();
                        onClickStopBtn = MyMapView.getOnClickStopBtn();
                        statusText = MyMapView.getStatusText();

                        onClickStartBtn.setText(R.string.onClickStart1);
                        StartBtnFlag = 1;
                        MyMapView.setStartBtnFlag(1);

                        onClickStartBtn.setEnabled(true);
                        StartBtnEnaFlag = 1;
                        // mapviewのstatus変更
                        statusText.setText(R.string.mymapview_statustext1);
                        statusText.setBackgroundColor(Color.rgb(154, 193, 74));
                        MyMapView.setStartBtnEnaFlag(1);

                        onClickStopBtn.setEnabled(true);
                        StopBtnFlag = 1;
                        MyMapView.setStopBtnFlag(1);

                        //polylineの描画有効
                        MyMapView.setTraceFlag(1);

                        // The CPU stays awake from here, once the title exists, until onDestroy
                        // releases the lock.
                        lock.acquire();

                        GPS_SERVICE_FLAG = 1;
                    }else {
                        Toast.makeText(getApplicationContext(), R.string.database_error1, Toast.LENGTH_SHORT).show();
                        // Returns before the fix is stored, leaving GPS_SERVICE_FLAG 0 and
                        // Title_id -1, so a later onComplete call tries the insert again.
                        return;
                    }
                } else if (GPS_SERVICE_FLAG == 0 && Title_id != -1 ){

                    Toast.makeText(getApplicationContext(), R.string.toast_gps_success_continuation, Toast.LENGTH_SHORT).show();

                    onClickStartBtn = MyMapView.getOnClickStartBtn();
                    onClickStopBtn = MyMapView.getOnClickStopBtn();
                    statusText = MyMapView.getStatusText();

                    onClickStartBtn.setText(R.string.onClickStart1);
                    StartBtnFlag = 1;
                    MyMapView.setStartBtnFlag(1);

                    onClickStartBtn.setEnabled(true);
                    StartBtnEnaFlag = 1;
                    // mapviewのstatus変更
                    statusText.setText(R.string.mymapview_statustext1);
                    statusText.setBackgroundColor(Color.rgb(154, 193, 74));
                    MyMapView.setStartBtnEnaFlag(1);

                    onClickStopBtn.setEnabled(true);
                    StopBtnFlag = 1;
                    MyMapView.setStopBtnFlag(1);

                    MyMapView.setTraceFlag(1);

                    lock.acquire();

                    GPS_SERVICE_FLAG = 1;
                }

                long date = location.getTime();
                double lat = location.getLatitude();
                double lng = location.getLongitude();


                if (mDao.setLocationData(Title_id, date, lat, lng)) {
                    Intent intent = new Intent(SERVICE_ACTION);
                    intent.putExtra("tag", 1);
                    intent.putExtra("Title_id", Title_id);
                    intent.putExtra("location", location);
                    sendBroadcast(intent);
                } else {
                    // GPSデータ追加失敗
                    Toast.makeText(getApplicationContext(), R.string.datebase_error2, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The system will not restart the service by itself after killing it.
        return Service.START_NOT_STICKY;

    }

    @Override
    public void onDestroy() {

        stopForeground(true);

        // The Dao is left open while UploadService.UPLOADSERVICE_FLAG is not 0.
        if (UploadService.UPLOADSERVICE_FLAG == 0 && mDao != null){
                mDao.close();
        }

        if (mCustomLocationManager != null){
            mCustomLocationManager.removeUpdate();
        }


        onClickStopBtn = MyMapView.getOnClickStopBtn();
        StopBtnFlag = 0;
        MyMapView.setStopBtnFlag(0);
        onClickStopBtn.setEnabled(false);
        GPS_SERVICE_FLAG = 0;
        // Flags return to stopped so the activity sees the service as idle and a new start command
        // reads Title_id afresh.
        Title_id = -1;


        // release() on a lock that is not held throws, and the lock is acquired only after a first
        // fix.
        if (lock.isHeld()){
            lock.release();
        }

        //channelのdelete
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if (channel != null && nm != null){
                // The channel id is the package name, as created in showNotify.
                nm.deleteNotificationChannel(getPackageName());
            }
        }

        super.onDestroy();
    }


    /* ここからフォアグランウンド処理 */

    private void showNotify(){

        // On API 26 and above, notifications need a channel; it is created only if none with this
        // id exists yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // O向けの処理
        channel = new NotificationChannel(getPackageName(),getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            if (nm.getNotificationChannel(getPackageName()) == null){
                nm.createNotificationChannel(channel);
            }
        }

        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        Intent intent = new Intent(context, MyMapView.class);
        // Tapping the notification opens MyMapView.
        pending = PendingIntent.getActivity(context, MYGPSSERVICE_CODE, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        // The package name is the channel id; older versions ignore it.
        builder = new NotificationCompat.Builder(getApplicationContext(), getPackageName());
            builder.setContentIntent(pending);
            builder.setTicker(getString(R.string.mygpsservice_notify_tickertext));
            builder.setSmallIcon(R.drawable.notify_icon);
            builder.setContentTitle(getString(R.string.app_name));
            // Starts with the running status text; pause and restart later replace only this text.
            builder.setContentText(getString(R.string.mymapview_statustext1));
            builder.setLargeIcon(bitmap);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(false);
        notify = builder.build();

        // The notification id is the app_name resource id, and pause and restart reuse it to
        // update this notification.
        startForeground(R.string.app_name, notify);
    }

}
