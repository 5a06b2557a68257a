/*
 * Uploads one recorded trip to a server as a one-shot background job. onStartCommand holds a
 * partial wake lock, checks that storage is mounted, reads the title id, list index, comment list
 * and trim choice from the intent, and starts UploadAsyncTask. The task registers the title and
 * gets a server id. It writes a track GPX, a comment GPX and 700-px-wide JPEG copies of the
 * comment pictures into a tmp folder, uploads that folder, sets the server flag and marks the
 * local row open, with each step gated on chkFlag. onPostExecute stops the service. onDestroy then
 * deletes tmp, releases the lock, posts a success or error notification and broadcasts the
 * outcome, reading fields the background task wrote.
 */
package t.hirata.tabilog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Started service with no binding; the upload runs in the inner AsyncTask, and the result is
 * reported from onDestroy through the fields below.
 */
public class UploadService extends Service{

    //メンバー変数宣言
    Service service = this;
    /**
     * Created fresh in each onStartCommand and used by the background task; onDestroy closes it
     * only when MyGpsServise.GPS_SERVICE_FLAG is 0.
     */
    private Dao mDao = null;

    /**
     * Running result of the upload chain: each later step in doInBackground runs only while it is
     * true. onDestroy uses it to choose the success or error notification and sends it as the
     * broadcast "Flag" extra.
     */
    private boolean chkFlag = false;
    /**
     * Taken from the "trimFlag" extra and passed to makeGeoListGpx, where true drops track points
     * within trimTime of the first and last timestamps.
     */
    private boolean trimFlag = false;

    //ユーザ名、Pw
    private String account = "";
    /**
     * Both are read from the "account" shared preferences in doInBackground, with "" when nothing
     * is stored. They are sent with the insert and setflag requests; account also becomes the GPX
     * author name and a broadcast extra.
     */
    private String pw = "";

    //タブログのデータ
    protected static int Title_id = -1;
    /**
     * Taken from the "Index" extra and only echoed back in the broadcast, so the receiver can
     * match the result to its list entry.
     */
    private int index = -1;
    /**
     * Stays -1 unless every upload step succeeded, in which case doInBackground copies the server
     * id here for the broadcast.
     */
    private int Server_id = -1;

    //TitleTbのデータ
    private TitleTbInfo TitleTbInfo = null;

    //アップロードするポイントリスト
    private ArrayList<GeoPointWithTime> GeoListWithTime = null;

    //アップロードするコメントリスト
    private ArrayList<CommentInfo> commentList = null;

    //ブロードキャスト用Action
    protected static final String SERVICE_ACTION = "UploadService_Success";

    //wakelock
    private static PowerManager.WakeLock lock;
    private PowerManager pm;

    //ノーティフィケーション
    private Notification notify = null;
    private NotificationManager manager = null;
    private NotificationChannel channel = null;
    private PendingIntent pending = null;
    private NotificationCompat.Builder builder = null;
    /**
     * One id is shared by the progress, success and error notifications, so each one replaces the
     * one before it in the status bar.
     */
    private int NOTIFICATION_ID = 0;

    //フラグ
    protected static int UPLOADSERVICE_FLAG;
    /**
     * トリム時に先頭と末尾から除外する時間（15分）
     */
    protected static final long trimTime = 1000 * 60 * 15;

    UploadAsyncTask mUploadAsyncTask = null;

    //サービス一回限り。bindServiceする場合、START_NOT_STICKY
    public int onStartCommand(Intent intent,int flags,int startId){
        // A separate Dao instance from the ones used by the list screens; onDestroy may close it.
        mDao = new Dao(service);//commentlist,tabiloglistからアクセスするdaoから別のインスタンス

        // Marks the service as running for other classes that read this static; onDestroy sets it
        // back to 0.
        UPLOADSERVICE_FLAG = 1;

        //wakelock
        pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, so network and file
        // work can finish. It stays held until onDestroy releases it.
        lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"MyTag");
        lock.acquire();

        //外部ストレージの有無の確認
        //getStoragePaths(0)で内部ストレージ
        if(StorageCheck.isMounted(StorageCheck.getStoragePaths(service).get(0),getString(R.string.folder_name),service)){
            //intentから送られてくるデータの受け取り
            Bundle extras = intent.getExtras();
            // Without extras, Title_id keeps its current value. That is -1 unless set by an
            // earlier start, because onDestroy resets it, so the check below normally stops the
            // service too.
            if(extras != null){
                //intentから値を受け取ってフィールド変数に代入
                Title_id = extras.getInt("Title_id");
                index = extras.getInt("Index");
                // The comment list must be non-null once the task runs, since doInBackground and
                // makeCommentListGpx call size() on it.
                commentList = (ArrayList)extras.getSerializable("CommentList");
                trimFlag = extras.getBoolean("trimFlag");
            }else{
                Toast.makeText(this,R.string.uploadservice_error,Toast.LENGTH_SHORT).show();
                service.stopSelf();
            }

            // -1 means no title was supplied (or the extra was absent, since getInt returns 0 only
            // when the key is missing). In that case there is nothing to upload and the service
            // stops at once.
            if(Title_id != -1){
                mUploadAsyncTask = new UploadAsyncTask(Title_id);
                //AsyncTaskのバージョンによってはエラーとなる可能性あり
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    // On API 11 and later, the thread pool executor lets this task run alongside
                    // other AsyncTasks instead of waiting in the default serial queue.
                    mUploadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    mUploadAsyncTask.execute();
                }
            }else{
                service.stopSelf();
            }
        }else{
            //外部ストレージがマウントされてなかったときの処理
            Toast.makeText(service,R.string.uploadservice_sdcard_error,Toast.LENGTH_LONG).show();
            service.stopSelf();
        }

        // START_NOT_STICKY stops the system from recreating the service after killing it, so an
        // interrupted upload is not restarted with a null intent.
        return START_NOT_STICKY;
    }//onStartCommand

    /**
     * Start-only service; binding is not supported.
     */
    public IBinder onBind(Intent intent){
        return null;
    }

    //終了の通知
    public void onDestroy(){
        super.onDestroy();
        // Same tmp path that doInBackground fills with GPX files and resized images; it is removed
        // however the upload ended.
        String path = StorageCheck.getStoragePaths(service).get(0)+"/"+getString(R.string.folder_name)+"/tmp";
        File tmpDir = new File(path);
        if(tmpDir.exists()) delete(tmpDir);

        // The lock is static and acquired in onStartCommand; isHeld avoids releasing a lock that
        // is not held.
        if(lock.isHeld())lock.release();

        // manager is assigned only inside doInBackground. If the service stopped before the task
        // ran (no extras, no title, storage missing), no result notification is shown, but the
        // broadcast below is still sent.
        if(manager != null){
            if(chkFlag == true){
                successNotify();
                // Static flag read by TabiList; it is set only here, on success.
                TabiList.UPLOAD_SUCCESS_FLAG = true;
            }else{
                errorNotify();
            }
        }

        // The receiver gets the overall result, the original list index, the server id (-1 on
        // failure) and the account used.
        Intent intent = new Intent(SERVICE_ACTION);
        intent.putExtra("Flag",chkFlag);
        intent.putExtra("Index",index);
        intent.putExtra("Server_id",Server_id);
        intent.putExtra("account",account);
        sendBroadcast(intent);

        if(MyGpsServise.GPS_SERVICE_FLAG == 0)mDao.close();//どのdaoから読み出してもclose()

        UPLOADSERVICE_FLAG = 0;
        // Reset so a later start without a valid Title_id extra stops instead of reusing this id.
        Title_id = -1;

        // The channel is created only on Android O and later, in doInBackground, under the package
        // name as its id; it is deleted here after the result notification is posted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel != null){
            if(manager != null)manager.deleteNotificationChannel(getPackageName());
        }

    }//onDestroyServise

    //完了ノーティフィケーション
    private void successNotify(){
        // Cancels the ongoing progress notification and posts an auto-cancelling one. Tapping it
        // opens TabiList through the PendingIntent.
        if(manager != null){
            manager.cancel(NOTIFICATION_ID);

            Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);

            Intent ii = new Intent(service,TabiList.class); //このactivityに対応するintentを作成

            pending = PendingIntent.getActivity(service,0,ii,Intent.FLAG_ACTIVITY_NEW_TASK);

            builder = new NotificationCompat.Builder(getApplicationContext(),getPackageName());

            //通知バーをタップするとTabiListが立ち上がる
            builder.setContentIntent(pending);

            //表示する文言等の設定
            builder.setTicker(getString(R.string.uploadservice_notify_success_tickertext));//ステータスバーに表示される
            builder.setSmallIcon(R.drawable.notify_icon);
            builder.setContentTitle(getString(R.string.app_name));//ドラッグダウンで表示される
            builder.setContentText(getString(R.string.uploadservice_notify_success_message));//ドラッグダウンで表示される
            builder.setLargeIcon(bm);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);

            notify = builder.build();

            // Gets the same system NotificationManager again before posting; the field already
            // held it from doInBackground.
            manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            //Toastが出る
            manager.notify(NOTIFICATION_ID,notify);//NOTIFICATION_IDは通知バーを区別するための値
            Toast.makeText(service,getString(R.string.uploadservice_service_success),Toast.LENGTH_LONG).show();
        }
    }//successNotify

    //エラーノーティフィケーション
    private void errorNotify(){
        // Mirror of successNotify with the error strings and toast. The field pending, builder and
        // notify are rebuilt here each time.
        if(manager != null){
            manager.cancel(NOTIFICATION_ID);

            Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);

            Intent ii = new Intent(service,TabiList.class); //このactivityに対応するintentを作成

            pending = PendingIntent.getActivity(service,0,ii,Intent.FLAG_ACTIVITY_NEW_TASK);

            builder = new NotificationCompat.Builder(getApplicationContext(),getPackageName());

            //通知バーをタップするとTabiListが立ち上がる
            builder.setContentIntent(pending);

            //表示する文言等の設定
            builder.setTicker(getString(R.string.uploadservice_notify_error_tickertext));//ステータスバーに表示される
            builder.setSmallIcon(R.drawable.notify_icon);
            builder.setContentTitle(getString(R.string.app_name));//ドラッグダウンで表示される
            builder.setContentText(getString(R.string.uploadservice_notify_error_message));//ドラッグダウンで表示される
            builder.setLargeIcon(bm);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            notify = builder.build();

            manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID,notify);//NOTIFICATION_IDは通知バーを区別するための値
            Toast.makeText(service,getString(R.string.uploadservice_service_false),Toast.LENGTH_LONG).show();

        }
    }//errorNotify


    //tmpフォルダ削除
    private void delete(File path){
        // Depth-first removal: files are deleted directly, and a directory's children are removed
        // before the directory itself, because File.delete does not remove a non-empty directory.
        if(path.exists() == false)return;
        if(path.isFile())path.delete();
        if(path.isDirectory()){
            File[] files = path.listFiles();
            //ファイルがディレクトリに含まれる絶対パスが配列に格納される
            for(int i=0;i<files.length;i++){
                delete(files[i]);
            }
            path.delete();
        }
    }//delete

    //アップロード作業用AsyncTask
    //整理して、できれば、doInBackgroundを複数に分ける
    class UploadAsyncTask extends AsyncTask<String,Integer,Integer>{
        //メンバー変数宣言
        private int mTitle_id = -1;
        /**
         * Id returned by insert_title.php. It names the server upload directory and prefixes the
         * GPX file names, e.g. 42 gives tmp/42GeoList.gpx.
         */
        private int mServer_id = -1;

        /**
         * Folder holding the original comment pictures, named after the title id.
         */
        private String imageFolderPath;//コメントリストからコピー
        private File imageFolderDir;//コメントリストからコピー
        /**
         * Holds every file that is uploaded; onDestroy deletes it afterwards.
         */
        private String tmpFolderPath;
        private File tmpFolderDir;

        /**
         * The title id is captured per task, so the DAO queries use this value.
         */
        public UploadAsyncTask(int id){
            mTitle_id = id;
        }

        //バックグラウンド実行
        protected Integer doInBackground(String...url){
            //TitleTbに書き込むデータを抽出
            TitleTbInfo = mDao.getTitleTbInfo(mTitle_id);

            //Notification生成
            manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // The channel id is the package name. It is only registered if the system does not
            // already have it, so repeated uploads reuse it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                channel = new NotificationChannel(getPackageName(),getString(R.string.app_name),NotificationManager.IMPORTANCE_HIGH);
                NotificationChannel NC = manager.getNotificationChannel(getPackageName());
                if(NC == null)manager.createNotificationChannel(channel);
            }
            Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);

            Intent ii = new Intent();

            pending = PendingIntent.getActivity(service,0,ii,Intent.FLAG_ACTIVITY_NEW_TASK);

            builder = new NotificationCompat.Builder(getApplicationContext(),getPackageName());

            builder.setContentIntent(pending);

            //表示する文言等の設定
            builder.setTicker(getString(R.string.uploadservice_notify_tickertext));//ステータスバーに表示される
            builder.setSmallIcon(R.drawable.notify_icon);
            builder.setContentTitle(getString(R.string.app_name));//ドラッグダウンで表示される
            builder.setContentText(getString(R.string.uploadservice_notify_message));//ドラッグダウンで表示される
            builder.setLargeIcon(bm);
            builder.setWhen(System.currentTimeMillis());
            // Not auto-cancelled: this progress notification stays until successNotify or
            // errorNotify cancels NOTIFICATION_ID and replaces it.
            builder.setAutoCancel(false);
            notify = builder.build();

            manager.notify(NOTIFICATION_ID,notify);//NOTIFICATION_ID notify更新時に利用する

            //GeoPointリストを取得
            GeoListWithTime = mDao.getGeoListWithTime(mTitle_id);

            //もろもろのfile
            imageFolderPath = StorageCheck.getStoragePaths(service).get(0)+"/"+getString(R.string.folder_name)+"/"+Title_id;
            imageFolderDir = new File(imageFolderPath);
            if(imageFolderDir.exists() == false) imageFolderDir.mkdir();

            //アップロードするファイル（GPX、リサイズ画像）保存フォルダ　アップロード後削除
            tmpFolderPath = StorageCheck.getStoragePaths(service).get(0)+"/"+getString(R.string.folder_name)+"/tmp";
            tmpFolderDir = new File(tmpFolderPath);
            if(tmpFolderDir.exists() == false) tmpFolderDir.mkdir();

            // Private preferences file "account" with keys "account" and "password"; missing keys
            // give empty strings.
            SharedPreferences pref = getSharedPreferences("account", MODE_PRIVATE);
            //アカウント情報取得
            account = pref.getString("account","");
            pw = pref.getString("password","");

            //TitleTbにデータをinsert
            Uri.Builder insertTitle = new Uri.Builder();
            // The form body is built by hand. Only title and area go through Uri.encode because
            // they are free text that may contain &, = or spaces; the other values are numbers or
            // stored names.
            insertTitle.scheme("https");
            insertTitle.encodedAuthority("upload-host.example");
            insertTitle.path("/sp_app/insert_title.php");

            String getUrlTitle = insertTitle.build().toString();
            String stringGetTitle = "name="+account;
            stringGetTitle += "&pw="+pw;
            stringGetTitle += "&title="+Uri.encode(TitleTbInfo.getTitle());
            stringGetTitle += "&date="+Long.toString(TitleTbInfo.getDate());
            stringGetTitle += "&type="+Integer.toString(TitleTbInfo.getType()); //int型
            stringGetTitle += "&area="+Uri.encode(TitleTbInfo.getArea());
            stringGetTitle += "&thumbnail="+TitleTbInfo.getThumbnail();
            stringGetTitle += "&local_id="+Integer.toString(TitleTbInfo.getId());

            //ここがアップロード
            String insertTitleReturn = HttpClient.getStringFromNetWorkPost(getUrlTitle,stringGetTitle);

            //"0"または空文字は登録失敗
            if(insertTitleReturn.equals("0") || insertTitleReturn.equals("")){
                // An empty reply or "0" means the server did not register the title, and every
                // later step is skipped.
                chkFlag = false;
            }else{
                chkFlag = true;
                // Any other reply is parsed as the new server id, so it must be integer text; for
                // example "42" makes mServer_id 42.
                mServer_id = Integer.valueOf(insertTitleReturn);
            }

            // Both GPX files are written to tmp before any picture work. A false result from
            // either ends the chain.
            if(chkFlag == true) chkFlag = makeGeoListGpx(trimFlag);
            if(chkFlag == true) chkFlag = makeCommentListGpx();

            //画像ファイルをtmpフォルダにリサイズしてコピー
            if(chkFlag == true && commentList.size()!= 0){
                String mPic_name = "";
                boolean mPic_FLAG = false;
                Bitmap resizeBitmap = null;

                // Runs only when there are comments, checked just above. Each picture is decoded
                // from the image folder, scaled to 700 px wide and saved as JPEG under its
                // original name in tmp. The first failure breaks the loop.
                for(int i=0;i<commentList.size();i++){
                    mPic_name = commentList.get(i).getPic_name();
                    ExifInterface exif = null;//ExifInterfaceにバージョン制限あり
                    try{
                        exif = new ExifInterface(imageFolderPath+"/"+mPic_name);
                    }catch(IOException e){
                    }
                    // Null when ExifInterface could not open the file. Rotation itself comes from
                    // CommentList.getOrientation inside resizeBitmap.
                    String orientation = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;

                    resizeBitmap = resizeBitmap(imageFolderPath+"/"+mPic_name,700);
                    if(resizeBitmap != null){
                        mPic_FLAG = saveBitmapToSd(resizeBitmap,commentList.get(i).getPic_name(),tmpFolderPath,orientation);
                    }else{
                        mPic_FLAG = false;
                    }
                    if(mPic_FLAG == false) break;
                }//for

                // Holds the last loop result, which is true only if every picture was saved,
                // because the loop stops on the first false.
                chkFlag = mPic_FLAG;

            }//if(画像ファイルをtmpにコピー)

            //アップロードするファイルをPHPに送信
            if(chkFlag == true){
                String upFileUrl = ""; //urlを取得
                boolean upFileFlag = false;
                // Uploads whatever tmp holds at this point: the two GPX files plus any resized
                // pictures.
                File[] files =  tmpFolderDir.listFiles();

                String mPath = "";
                String mFileName ="";

                // At least the two GPX files exist here, so the loop body runs. If the folder were
                // empty, upFileFlag would stay false and the upload would count as failed.
                for(int i=0;i<files.length;i++){
                    mFileName = files[i].getName();
                    mPath = tmpFolderPath+"/"+mFileName;

                    Uri.Builder upfile = new Uri.Builder();
                    upfile.scheme("https");
                    upfile.encodedAuthority("upload-host.example"); //urlのみ
                    upfile.path("/sp_app/upfile.php");
                    // The server id goes in as the dir query parameter, so files for one title are
                    // grouped under that id on the server.
                    upfile.appendQueryParameter("dir",Integer.toString(mServer_id));

                    upFileUrl = upfile.build().toString();
                    upFileFlag = HttpClient.fileUpload(mPath,upFileUrl);
                    if(upFileFlag == false) break;
                }//for

                // True only if every file uploaded, since the loop breaks on the first failure.
                chkFlag = upFileFlag;

            }//if(アップロードするファイルをPHPに送信)

            //setFlagTitle()
            if(chkFlag == true){
                // Final server step after the files are in place; only an exact "1" reply counts
                // as success.
                Uri.Builder setflag = new Uri.Builder();
                setflag.scheme("https");
                setflag.encodedAuthority("upload-host.example");
                setflag.path("/sp_app/setflag_title.php");

                String setflagUrl = setflag.build().toString();
                String setflagReturn = "";

                String getStringSetflag = "name="+account;
                getStringSetflag += "&pw="+pw;
                getStringSetflag += "&id="+Integer.toString(mServer_id);

                setflagReturn = HttpClient.getStringFromNetWorkPost(setflagUrl,getStringSetflag);

                if(setflagReturn.equals("1")) chkFlag = true;
                else chkFlag = false;
            }//if

            //ローカルDBのTitleTbのopenFlagをtrue（1）に変更
            if(chkFlag == true){
                // Records locally that the title is published, together with its server id and
                // account; a false return fails the whole upload.
                chkFlag = mDao.setOpenFlagTrue(mTitle_id,mServer_id,account);
            }

            if(chkFlag == true)Server_id = mServer_id;//serverid受け渡し用

            // Converts the boolean to the Integer result type; onPostExecute does not use the
            // value.
            int Flag = 0;
            if(chkFlag == true) Flag = 1;
            else if(chkFlag == false) Flag = 0;

            return Flag;
        }//doInBackground

        /**
         * Runs on the main thread after doInBackground. stopSelf leads to onDestroy, which reads
         * the fields the task set.
         */
        @Override
        protected void onPostExecute(Integer result){
            super.onPostExecute(result);

            //終了
            service.stopSelf();
        }//onPostExecute

        //GPXファイル作成
        private boolean makeGeoListGpx(boolean trimFlag){
            // Builds a GPX DOM with metadata (title, date as the plain number from getDate, author
            // name) and one trk/trkseg of trkpt lat/lon points. It writes the DOM to
            // tmp/<serverId>GeoList.gpx and returns false on any parser, transform or I/O error.
            boolean resultFlag = false;

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = null;
            try{
                docBuilder = docFactory.newDocumentBuilder();
            }catch(ParserConfigurationException e){
                resultFlag = false;
                return resultFlag;
            }
            Document doc = docBuilder.newDocument();

            //<gpx>elementと<gpx>直下のelementの生成
            org.w3c.dom.Element gpxElement = doc.createElement("gpx");
            // The namespace is set as a plain attribute on an element created without one, which
            // is enough for it to be serialized in the output.
            gpxElement.setAttribute("xmlns","http://www.topografix.com/GPX/1/1");
            //<gpx>要素をルート要素に追加する
            doc.appendChild(gpxElement);

            //<metadata>要素
            org.w3c.dom.Element metadataElement = doc.createElement("metadata");
            gpxElement.appendChild(metadataElement);

            //<title>要素
            org.w3c.dom.Element mdNameElement = doc.createElement("name");
            mdNameElement.appendChild(doc.createTextNode(TitleTbInfo.getTitle()));
            metadataElement.appendChild(mdNameElement);

            //<time>要素
            org.w3c.dom.Element mdTimeElement = doc.createElement("time");
            mdTimeElement.appendChild(doc.createTextNode(Long.toString(TitleTbInfo.getDate())));
            metadataElement.appendChild(mdTimeElement);

            //<author>要素
            org.w3c.dom.Element autherElement = doc.createElement("author");
            metadataElement.appendChild(autherElement);

            //<name>要素
            org.w3c.dom.Element authorNameElement = doc.createElement("name");
            authorNameElement.appendChild(doc.createTextNode(account));
            autherElement.appendChild(authorNameElement);

            //trk要素
            org.w3c.dom.Element trkElement = doc.createElement("trk");
            gpxElement.appendChild(trkElement);

            //trkseg要素
            org.w3c.dom.Element trkSegElement = doc.createElement("trkseg");
            trkElement.appendChild(trkSegElement);

            //trimFlagがtrueの時、GeoPointWithTimeリストからGeoListGpxに書き込む対象を抽出してセットする
            //先頭と末尾の要素をfirstTime,lastTimeに格納
            double lat;
            double lng;

            // The list must not be empty here, because get(0) and the last element are read. Only
            // points strictly between firstTime+15 min and lastTime-15 min are kept. For example,
            // with times 10:00 to 12:00, points after 10:15 and before 11:45 are written; a track
            // shorter than 30 minutes gives an empty trkseg.
            if(trimFlag == true){
                long firstTime = GeoListWithTime.get(0).getTime();
                long lastTime = GeoListWithTime.get(GeoListWithTime.size()-1).getTime();

                //総要素数が50,000以上か
                if(GeoListWithTime.size() >= 50000){
                    //偶数要素のみリストにセット
                    for(int i =0;i<GeoListWithTime.size();i++){
                        if(i%2 == 0){
                            GeoPointWithTime mGeoPointWithTime = GeoListWithTime.get(i);
                            //先頭のからの15をChk　and　末尾の15min以上をChk
                            if(firstTime+trimTime<mGeoPointWithTime.getTime() && mGeoPointWithTime.getTime() < lastTime-trimTime){
                                lat = mGeoPointWithTime.getLat();
                                lng = mGeoPointWithTime.getLng();

                                //trkpt要素
                                org.w3c.dom.Element trkpElement = doc.createElement("trkpt");
                                trkpElement.setAttribute("lat", Double.toString(lat));
                                trkpElement.setAttribute("lon",Double.toString(lng));

                                //	trkptをtrkSegrmentに追加する
                                trkSegElement.appendChild(trkpElement);
                            }
                        }
                    }

                //総要素数が50,000未満
                }else{
                    // Under 50,000 points, every point is tested against the same time window.
                    for(int i =0;i<GeoListWithTime.size();i++){
                        GeoPointWithTime mGeoPointWithTime = GeoListWithTime.get(i);
                        if(firstTime+trimTime<mGeoPointWithTime.getTime() && mGeoPointWithTime.getTime() < lastTime-trimTime){
                            lat = mGeoPointWithTime.getLat();
                            lng = mGeoPointWithTime.getLng();

                            //trkpt要素
                            org.w3c.dom.Element trkpElement = doc.createElement("trkpt");
                            trkpElement.setAttribute("lat", Double.toString(lat));
                            trkpElement.setAttribute("lon",Double.toString(lng));

                            // trkptをtrkSegrmentに追加する
                            trkSegElement.appendChild(trkpElement);
                        }
                    }

                }

            //trimFlagがfalseの時、GeoPointWithTimeリストからGeoListGpxに書き込む対象を抽出してセットする
            } else {

                //総要素数が50,000以上か
                if (GeoListWithTime.size() >= 50000) {

                    //偶数要素のみリストにセット
                    for (int i = 0; i < GeoListWithTime.size(); i++) {
                        if (i % 2 == 0) {//偶数要素のみ

                            lat = GeoListWithTime.get(i).getLat(); //double
                            lng = GeoListWithTime.get(i).getLng();//double

                            //trkpt要素
                            org.w3c.dom.Element trkpElement = doc.createElement("trkpt");
                            trkpElement.setAttribute("lat", Double.toString(lat));
                            trkpElement.setAttribute("lon", Double.toString(lng));

                            // trkptをtrkSegrmentに追加する
                            trkSegElement.appendChild(trkpElement);

                        }
                    }

                    //総要素数が50,000未満ならすべての要素をリストにセット
                } else {
                    // Under 50,000 points with no trimming, the whole list is written in order.
                    for (int i = 0; i < GeoListWithTime.size(); i++) {
                        lat = GeoListWithTime.get(i).getLat(); //double
                        lng = GeoListWithTime.get(i).getLng();//double

                        //trkpt要素
                        org.w3c.dom.Element trkpElement = doc.createElement("trkpt");
                        trkpElement.setAttribute("lat", Double.toString(lat));
                        trkpElement.setAttribute("lon", Double.toString(lng));

                        // trkptをtrkSegrmentに追加する
                        trkSegElement.appendChild(trkpElement);

                    }
                }
            }

            //doc -> xmlに変換
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = null;
            try{
                // The default Transformer copies the DOM to the file without other changes.
                transformer = transFactory.newTransformer();

                final File xmlFile = new File(tmpFolderPath+"/"+mServer_id+"GeoList.gpx");
                // The return value is ignored: if the file already exists, the transform below
                // overwrites it.
                xmlFile.createNewFile();

                transformer.transform(new DOMSource(doc),new StreamResult(xmlFile));
                resultFlag = true;

            }catch(TransformerException e){
                resultFlag = false;
            }catch(IOException e){
                resultFlag = false;
            }

            return resultFlag;
        }//makeGeoListGpx

        //GPXファイル作成
        private boolean makeCommentListGpx(){
            // Builds a second GPX file with the same metadata and one wpt per comment, placed
            // directly under gpx. Each wpt holds time, name, cmt and src, where src is the picture
            // file name that the resized JPEG is uploaded under. An empty list gives metadata
            // only. The result is written to tmp/<serverId>CommentList.gpx.
            boolean resultFlag = false;

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = null;
            try{
                docBuilder = docFactory.newDocumentBuilder();
            }catch(ParserConfigurationException e){
                resultFlag = false;
                return resultFlag;
            }
            Document doc = docBuilder.newDocument();

            //<gpx>elementと<gpx>直下のelementの生成
            org.w3c.dom.Element gpxElement = doc.createElement("gpx");
            gpxElement.setAttribute("xmlns","http://www.topografix.com/GPX/1/1");
            //<gpx>要素をルート要素に追加する
            doc.appendChild(gpxElement);

            //<metadata>要素
            org.w3c.dom.Element metadataElement = doc.createElement("metadata");
            gpxElement.appendChild(metadataElement);

            //<title>要素
            org.w3c.dom.Element mdNameElement = doc.createElement("name");
            mdNameElement.appendChild(doc.createTextNode(TitleTbInfo.getTitle()));
            metadataElement.appendChild(mdNameElement);

            //<time>要素
            org.w3c.dom.Element mdTimeElement = doc.createElement("time");
            mdTimeElement.appendChild(doc.createTextNode(Long.toString(TitleTbInfo.getDate())));
            metadataElement.appendChild(mdTimeElement);

            //<author>要素
            org.w3c.dom.Element autherElement = doc.createElement("author");
            metadataElement.appendChild(autherElement);

            //<name>要素
            org.w3c.dom.Element authorNameElement = doc.createElement("name");
            authorNameElement.appendChild(doc.createTextNode(account));
            autherElement.appendChild(authorNameElement);

            double lat;
            double lng;
            String name;
            long date;
            String comment_message;
            String pic_name;

            //CommentListの要素をすべてgpxに書き込む
            for(int i=0;i<commentList.size();i++){
                lat = commentList.get(i).getLat();
                lng = commentList.get(i).getLng();
                date = commentList.get(i).getDate();
                name = commentList.get(i).getComment_title();
                comment_message = commentList.get(i).getComment();
                pic_name = commentList.get(i).getPic_name();

                org.w3c.dom.Element wptElement = doc.createElement("wpt");
                wptElement.setAttribute("lat",Double.toString(lat));
                wptElement.setAttribute("lon",Double.toString(lng));
                gpxElement.appendChild(wptElement);

                //time要素 0
                org.w3c.dom.Element timeElement = doc.createElement("time");
                timeElement.appendChild(doc.createTextNode(Long.toString(date)));
                wptElement.appendChild(timeElement);

                //name要素 1
                org.w3c.dom.Element nameElement = doc.createElement("name");
                nameElement.appendChild(doc.createTextNode(name));
                wptElement.appendChild(nameElement);

                //commet要素
                org.w3c.dom.Element commentElement = doc.createElement("cmt");
                commentElement.appendChild(doc.createTextNode(comment_message));
                wptElement.appendChild(commentElement);

                org.w3c.dom.Element pictureElement = doc.createElement("src");
                pictureElement.appendChild(doc.createTextNode(pic_name));
                wptElement.appendChild(pictureElement);
            }

            //CommentListGpx書き込み用
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = null;
            try{
                transformer = transFactory.newTransformer();

                //XMLファイル保存用（アップロード後削除）
                final File xmlFile = new File(tmpFolderPath+"/"+mServer_id+"CommentList.gpx");
                // Return value ignored as in makeGeoListGpx; the transform overwrites any existing
                // file.
                xmlFile.createNewFile();

                transformer.transform(new DOMSource(doc),new StreamResult(xmlFile));
                resultFlag  = true;
            }catch(TransformerException e){
                resultFlag = false;
            }catch(IOException e){
                resultFlag = false;
            }

            return resultFlag;
        }//makeCommentListGpx

        /**
         * 画像を指定幅にリサイズし、向きに合わせて回転する
         * @param resizePX 横のサイズ この幅にリサイズ
         */
        private Bitmap resizeBitmap(String path,int resizePX){
            // Returns null when the file is missing or cannot be decoded. It first reads only the
            // bounds, then decodes with a reduced sample size, then scales exactly to resizePX
            // wide and rotates.
            Bitmap resizeBmp = null;

            File file = new File(path);//raw画像の保存されたURI
            if(file.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();//生成するbitmapのオプション
                //bitmapそのものの情報のみを取得（取得する情報：サイズなど　bitmapは存在しない）
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path,options);

                // Used only to pick the sample size; the final scale uses the decoded bitmap's
                // real width.
                int originalWidth = options.outWidth;//width（px）

                //リサイズppiと実サイズの比を取得　（この値に合わせてリサイズする）
                int sampling = originalWidth/resizePX;

                //実ファイルからbitmapを作成
                options.inJustDecodeBounds = false;//decodeFileの時にこれをfalseにした場合、bitmapオブジェクトが生成される
                /*
                inSamplingSize	画像を縮小してメモリーへロードします。例えば inSampleSize == 4 の場合、画像の幅と高さが1/4になり、全体の容量は1/16になります。 inSampleSizeの値が1以下の場合には1として扱われます。また、inSampleSizeの値は2の乗数に丸められます。
                 */
                options.inSampleSize = sampling;//この割合まで圧縮する
                // The decoder rounds the sample size down to a power of two and treats 0 as 1. For
                // a 4000 px width, 4000/700 = 5 becomes 4, so the decode is 1000 px wide. A 500 px
                // image gives 0, which decodes at full size.
                Bitmap bm = BitmapFactory.decodeFile(path,options);
                //decodeFileすることでBitmap作成
                if(bm == null) return null;

                //ここからリサイズ
                int width = bm.getWidth();
                int height = bm.getHeight();
                // Scaling both axes by the same factor keeps the aspect ratio. A 1000 px decode
                // gives 0.7 → 700 px; a 500 px image gives 1.4 and is enlarged.
                float xScale = (float)resizePX/width;
                float yScale = xScale;

                //回転
                int angle = CommentList.getOrientation(path);

                //リサイズ用マトリックス
                Matrix matrix = new Matrix();

                matrix.postScale(xScale,yScale);
                // Rotation is applied after scaling. After a 90-degree turn, the 700 px lies along
                // the height of the result.
                matrix.postRotate(angle);

                //matrixを基にbitmapのカラー情報をリサイズ写像 この時引数のbmは解放できる
                resizeBmp = Bitmap.createBitmap(bm,0,0,width,height,matrix,true);
            }

            return resizeBmp;
        }

        /**
         * Writes the bitmap as a JPEG at quality 90 to folderPath/bitmapName, creating the folder
         * if needed. Any exception gives false, which stops the picture loop in doInBackground.
         */
        private boolean saveBitmapToSd(Bitmap bitmap,String bitmapName,String folderPath,String orientation){
            boolean finishChk = false;

            try{
                //フォルダ作成
                File folderObject = new File(folderPath);
                if(folderObject.exists() == false){
                    folderObject.mkdir();
                }

                //ファイル保存
                FileOutputStream fos = new FileOutputStream(new File(folderPath,bitmapName));
                // JPEG is used whatever the source format was, under the original file name, so
                // the src entries in the comment GPX still match.
                bitmap.compress(Bitmap.CompressFormat.JPEG,90,fos);
                fos.close();

                finishChk = true;

            }catch(Exception e){
            }

            return finishChk;
        }//saveBitmapToSd
    }//UploadAsyncTask

}
