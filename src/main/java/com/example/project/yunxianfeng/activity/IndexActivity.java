/*
 * Hosts the app's main screen: a WebView that loads the portal login page, with an error image
 * shown in its place while the network is down. A JavaScript bridge named "android" lets the page
 * start QR scanning, sharing, phone calls, map navigation, login storage and an in-app APK update.
 * Link taps pass through the WebViewClient, which either downloads a file of a supported type with
 * DownloadManager or opens an already downloaded copy in DocActivity; a completion receiver then
 * opens the finished file. Connectivity changes reach onNetChange through NetReceiver and are
 * posted to the handler, which swaps the two views. State stored by one callback and read by a
 * later one links these steps: url_a, downloadId, the upload callbacks and the static camera path.
 */
package com.example.project.yunxianfeng.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.project.yunxianfeng.MyApplication;
import com.example.project.yunxianfeng.R;
import com.example.project.yunxianfeng.Receiver.NetReceiver;
import com.example.project.yunxianfeng.Utils.CommonHelper;
import com.example.project.yunxianfeng.Utils.ELS;
import com.example.project.yunxianfeng.WebService.SentRegIdService;
import com.example.project.yunxianfeng.badges.sendIconNumUtil;
import com.example.project.yunxianfeng.httplibrary.ProgressHelper;
import com.example.project.yunxianfeng.httplibrary.ProgressUIListener;
import com.example.project.yunxianfeng.modle.web.FileTypeBean;
import com.example.project.yunxianfeng.modle.web.SentReturnBean;
import com.example.project.yunxianfeng.modle.web.UpdateVersionBean;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements NetStatusListener so the NetReceiver registered in registerMessageReceiver can report
 * connectivity through onNetChange.
 */
public class IndexActivity extends AppCompatActivity implements NetReceiver.NetStatusListener{
    private MessageReceiver mMessageReceiver;
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    private int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;
    public static boolean isForeground = false;
    private NetReceiver netReceiver = null;
    /**
     * Copy of the launching intent's "content" extra; onPageFinished loads it once after the first
     * page finishes, then sets it back to null.
     */
    String content = null;
    private ImageView img_net_erro;
    private WebView webView;
    /**
     * Copy of the "NetStatus" intent extra, defaulting to true; when it is false, initControl
     * starts with the error image shown instead of the web view.
     */
    private boolean status = true;
    private int flag = 0;
    /**
     * Single-URI upload callback; onActivityResult hands it the picked URI when the callback is
     * non-null, while onShowFileChooser fills only mUploadMsgList.
     */
    public ValueCallback<Uri> mUploadMsg;
    /**
     * Array callback stored by onShowFileChooser; onActivityResult answers it with a one-element
     * array or with null, which settles the page's pending file input.
     */
    public ValueCallback<Uri[]> mUploadMsgList;
    public MyApplication myApplication;

    /**
     * Latest registration-ID upload built by sentRegId, kept as a field so the Call object
     * outlives that method.
     */
    private Call<SentReturnBean> call;

    //下载工具类
    private DownloadManager downloadManager;
    //下载完成的广播接收者
    private BroadcastReceiver downLoadBroadcast;
    //用来取消下载
    private long downloadId;
    //退出应用时间
    public long exitTime = 0;
    //文件路径
    private String url_a;
    private Call<FileTypeBean> call_type;
    private Call<UpdateVersionBean> call_update;
    /**
     * Request code used to launch the file chooser; onActivityResult treats every other request
     * code as a barcode scan result.
     */
    public static final int FILECHOOSER_RESULTCODE = 5173;
    /**
     * Package names that mapFunction probes in this order; the first installed one decides which
     * navigation helper runs.
     */
    public final static String GAODE_PACKAGENAME = "com.autonavi.minimap";
    public final static String BAIDU_PACKAGENAME = "com.baidu.BaiduMap";
    public final static String TENCENT_PACKAGENAME = "com.tencent.map";

    public static String getmCameraFilePath() {
        return mCameraFilePath;
    }

    public static void setmCameraFilePath(String mCameraFilePath) {
        IndexActivity.mCameraFilePath = mCameraFilePath;
    }

    /**
     * Path of the photo file the camera intent will write to. It is set every time the chooser is
     * built and read by onActivityResult when the chooser returns no data URI; it is static so the
     * anonymous WebChromeClient can set it through setmCameraFilePath.
     */
    public static String mCameraFilePath="";

    public ValueCallback<Uri> getmUploadMsg() {
        return mUploadMsg;
    }

    public void setmUploadMsg(ValueCallback<Uri> mUploadMsg) {
        this.mUploadMsg = mUploadMsg;
    }

    public ValueCallback<Uri[]> getmUploadMsgList() {
        return mUploadMsgList;
    }

    public void setmUploadMsgList(ValueCallback<Uri[]> mUploadMsgList) {
        this.mUploadMsgList = mUploadMsgList;
    }


    /**
     * Runs on the thread that created the activity, the main thread, so visibility changes
     * requested from onNetChange happen there; what 0 hides the web view and shows the error
     * image, what 1 does the reverse, and other values are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                webView.setVisibility(View.GONE);
                img_net_erro.setVisibility(View.VISIBLE);
            }else if(msg.what==1){
                img_net_erro.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Handles file inputs by launching a system chooser that offers files plus the camera, and
     * grants geolocation to every origin that asks.
     */
    private WebChromeClient webChromeClient = new WebChromeClient(){
        /**
         * 拦截js中的对话框 alert 暂时没用
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
        /**
         * 打开上传文件框
         *  版本大于5.0
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Stored before launching so onActivityResult can return the chosen URI to the page;
            // returning true tells WebView the chooser is handled here.
            setmUploadMsgList(filePathCallback);
            //弹出选择文件列表框(系统文件选择器)
            startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
            return true;
        }
        /**
         * 设置地理定位权限
         * @param origin 地理位置的来源
         * @param callback 设置权限结果的回调对象
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to the requesting origin with retain set to false, so WebView calls
            // back again on later requests instead of storing the grant.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        // create a intent to choose pictures
        private Intent createDefaultOpenableIntent() {
            //选择文件类型
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "*/*");
            Intent chooserIntent = createChooserIntent(createCameraIntent());
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
            return chooserIntent;
        }

        // create a chooser intent
        private Intent createChooserIntent(Intent... intents) {
            // Wraps the given intents as extra choices under a titled chooser; the caller adds the
            // main intent afterwards.
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
            chooser.putExtra(Intent.EXTRA_TITLE, "选择图片");
            return chooser;
        }

        // Folder under the public DCIM directory where captured photos are written.
        public static final String CAMERA_DIR = "xiao6Camera";

        // 开启摄像头
        private Intent createCameraIntent() {
            // Builds a capture intent that writes to a new timestamped file such as
            // DCIM/xiao6Camera/<millis>.jpg. The path is published through the static setter
            // before the intent is returned, which is what lets onActivityResult fall back to it
            // when data carries no URI.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + CAMERA_DIR);
            // Creates the folder if it is missing; when it already exists, nothing changes.
            cameraDataDir.mkdirs();
            String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            IndexActivity.setmCameraFilePath(mCameraFilePath);//给mCameraFilePath 赋值
            cameraIntent.putExtra("orientation", 0);
            // EXTRA_OUTPUT makes the camera app write the full image to this path rather than
            // return a thumbnail.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
            Log.i("Constraints", "callback camera");
            return cameraIntent;
        }
    };
    /**
     * Intercepts link navigation for downloadable file types, and loads the launch "content" URL
     * once the first page finishes.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
            return super.shouldOverrideKeyEvent(webView, keyEvent);
        }

        /**
         * 点击支持的文件类型时，本地不存在则下载，否则直接打开
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Remembered in url_a so the download-complete receiver can rebuild the file name and
            // extension after DownloadManager finishes.
            url_a=url;
            // Text after the last dot, e.g. ".../docs/report.pdf" gives "pdf"; with no dot,
            // lastIndexOf returns -1 and the whole URL is used, which matches none of the listed
            // types.
            String extension_url = url.substring(url.lastIndexOf(".")+1);
            // Checked against getType_all from MyApplication; when that list is null, isHave
            // starts an asynchronous getType and returns false, so this tap is treated as an
            // ordinary link.
            if (isHave(extension_url, myApplication.getType_all())) {
                // File name after the last slash, e.g. "report.pdf"; the same name serves both the
                // existence check and the download destination, so a later tap on the same URL
                // opens the stored copy.
                String path = url.substring(url.lastIndexOf("/")+1);
                if (!fileExists(Environment.getExternalStorageDirectory() + "/xianfengyun/download/" + path)) {
                    download(url, path);
                } else {
                    Intent intent = new Intent(IndexActivity.this, DocActivity.class);
                    intent.putExtra("position", Environment.getExternalStorageDirectory() + "/xianfengyun/download/" + path);
                    intent.putExtra("url", url_a);
                    IndexActivity.this.startActivity(intent);
                }
            }
            // Returns the base client's result, so the WebView still performs the navigation
            // itself after any download or DocActivity launch started above.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        /**
         * 页面加载完成后
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            // Loads the launch URL on top of the first page; clearing it keeps the onPageFinished
            // of that second load from loading it again in a loop.
            if (content!=null) {
                IndexActivity.this.webView.loadUrl(content);
                content = null;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_activity);
        //高版本的手机需要获取以下权限权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from API 23 (M); earlier versions grant
            // manifest permissions at install time.
            int permissionLocation = this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionLocation2 = this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionCamera = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCamera2 = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCamera3 = this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            // If any one of the five permissions is missing, all five are requested together.
            if (permissionLocation != PackageManager.PERMISSION_GRANTED
                    || permissionLocation2 != PackageManager.PERMISSION_GRANTED
                    || permissionCamera != PackageManager.PERMISSION_GRANTED
                    || permissionCamera2 != PackageManager.PERMISSION_GRANTED
                    || permissionCamera3 != PackageManager.PERMISSION_GRANTED
                    ) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                        },
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
            // A second, broader request with code 123 runs on every launch at M or above,
            // regardless of the check above; onRequestPermissionsResult does nothing with either
            // result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_LOGS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.SET_DEBUG_APP,
                            Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.WRITE_APN_SETTINGS,
                    }
                    , 123);
        }
        CommonHelper.verifyAudioPermissions(this);
        // Receivers are registered before initVariable and initControl; myApplication must be set
        // before initControl, because the WebView callbacks installed there read it.
        registerMessageReceiver();
        initVariable();
        initControl();
    }

    /**
     * Registers the "GetUrl" receiver, which loads a broadcast URL into the web view, and the
     * connectivity receiver that drives onNetChange.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("GetUrl");
        // Only senders holding this app's ".permission.GET_URL" permission can deliver "GetUrl" to
        // this receiver; the priority of 1000 matters only for ordered broadcasts.
        registerReceiver(mMessageReceiver, filter, getPackageName() + ".permission.GET_URL", null);

        //网络变化运行
        netReceiver = new NetReceiver();
        // The activity is the listener, so NetReceiver callbacks arrive in onNetChange below.
        netReceiver.setNetStatusListener(this);
        IntentFilter intent=new IntentFilter();
        intent.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netReceiver, intent);
    }

    /**
     * 网络状况改变时会调用
     * @param isAvailable 网络是否可用
     */
    @Override
    public void onNetChange(boolean isAvailable) {
        // Posts to handler instead of changing views here: message 0 shows the error image (after
        // a toast) and message 1 restores the web view.
        if(!isAvailable){
            Message message = new Message();
            Toast.makeText(this,"网络连接弱，请检查网络后重试！",Toast.LENGTH_SHORT).show();
            message.what=0;
            handler.sendMessage(message);
        }else{
            Message message = new Message();
            message.what=1;
            handler.sendMessage(message);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These receivers were registered on this activity's context, so they are released here;
        // the download receiver exists only once download has run, hence its null check.
        unregisterReceiver(mMessageReceiver);
        if(netReceiver!=null){
            unregisterReceiver(netReceiver);
            if (downLoadBroadcast != null) {
                unregisterReceiver(downLoadBroadcast);
            }
        }
    }




    /**
     * 初始化webView
     */
    @SuppressLint("JavascriptInterface")
    private void initControl() {
        webView = this.findViewById(R.id.index);
        img_net_erro=this.findViewById(R.id.img_net_erro);
        Intent intent = getIntent();
        // "content" is kept for onPageFinished; "NetStatus" defaults to true when the launching
        // intent lacks it.
        content = intent.getStringExtra("content");
        status = intent.getBooleanExtra("NetStatus",true);
        if(!status){
            webView.setVisibility(View.GONE);
            img_net_erro.setVisibility(View.VISIBLE);
        }

        //访问手机网站
         webView.loadUrl(" https://wap.mobileportal.example/applogin/login/0");

        //上传文件能操作起来
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // MIXED_CONTENT_ALWAYS_ALLOW lets an HTTPS page load HTTP resources; the setter exists
            // only from API 21 (LOLLIPOP), hence the guard.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);   //打开js
        webSettings.setUseWideViewPort(true);//调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(true);   //支持缩放，默认为true。
        webSettings.setBuiltInZoomControls(true);  //设置内置的缩放控件。
        webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件  
        webSettings.setBlockNetworkImage(false);//解决图片不显示
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        // 是否可以打开窗体
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置文本的缩放百分比，默认为100.
        webSettings.setTextZoom(100);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccessFromFileURLs(true);
        //  DOM存储
        webSettings.setDomStorageEnabled(true);
        //  地理定位
        webSettings.setGeolocationEnabled(true);
        // Exposes AndroidToJs to page scripts as window.android, e.g. android.scanFunction(); on
        // API 17 and later only methods marked @JavascriptInterface are callable.
        webView.addJavascriptInterface(new AndroidToJs(this),"android");//AndroidtoJS类对象映射到js的android对象
    }

    /**
     * Must run before initControl, since the WebView callbacks read myApplication.
     */
    private void initVariable() {
        myApplication = (MyApplication) getApplication();
    }

    /**
     * 文件是否存在
     */
    private boolean fileExists(String pathName) {
        // Returns true for any existing path, whether it is a file or a directory.
        File file = new File(pathName);
        if (file.exists())
            return true;
        else
            return false;
    }
    /**
     * 封装download
     */

    private void download(String url,String filename_last){
        // Each call queues a new request that saves url as xianfengyun/download/<filename_last> in
        // external storage, the same path shouldOverrideUrlLoading checks.
        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request requst = new DownloadManager.Request(Uri.parse(url));
        //设置存储的文件夹和文件名
        requst.setDestinationInExternalPublicDir("/xianfengyun/download/", filename_last);
        //设置通知显示
        requst.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        // This second call replaces the one above it, so the notification shows while the download
        // runs and stays after completion.
        requst.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        requst.allowScanningByMediaScanner();
        //添加到download  return downloadId
        downloadId = downloadManager.enqueue(requst);
        // Listens for completion and for notification taps; DownLoadBroadcast acts only on
        // completion.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Removes the receiver left by an earlier download before replacing it, so at most one
        // DownLoadBroadcast is registered and only the newest downloadId is matched.
        if (downLoadBroadcast != null) {
            unregisterReceiver(downLoadBroadcast);
        }
        downLoadBroadcast = new DownLoadBroadcast();
        registerReceiver(downLoadBroadcast, filter);
    }

    /**
     * 判断是否支持该类型
     * @param extension 文件扩展名
     * @param type 支持的类型，为空时重新获取
     * @return 是否支持
     */
    public boolean isHave(String extension,String[] type){
        // Linear, exact and case-sensitive match: "PDF" does not match "pdf". A null list triggers
        // getType, which fills MyApplication's file types asynchronously, and this call still
        // returns false.
        if(type!=null){
            for(int i=0;i<type.length;i++){
                if(extension.equals(type[i])){
                    return true;
                }
            }
        }else{
            getType();
        }
        return false;
    }
    /**
     * Registered by download; when the matching download completes, it opens the file named by
     * url_a in DocActivity if its extension is in getFile_type.
     */
    private class DownLoadBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long download_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            switch (intent.getAction()){
                //下载完成
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    // Ignores completions whose id differs from the most recent enqueue; -1 is the
                    // value used when the broadcast carries no id.
                    if (downloadId == download_id) {
                        //防止出现闪退
                        if (download_id == -1) {
                            return;
                        }
                        if (downloadManager != null) {
                            //判断是否为文档
                            String extension = url_a.substring(url_a.lastIndexOf(".") + 1);
                            // Name and extension come from url_a, the last URL seen by
                            // shouldOverrideUrlLoading, which yields the saved path when that URL
                            // is the one that was downloaded.
                            String path = url_a.substring(url_a.lastIndexOf("/")+1);
                            // Uses getFile_type, the list filled by getType, while the tap checked
                            // getType_all; if this list is null, isHave schedules getType again
                            // and the file is not opened.
                            if (isHave(extension,myApplication.getFile_type())) {
                                Intent docIntent = new Intent(IndexActivity.this, DocActivity.class);
                                docIntent.putExtra("position", Environment.getExternalStorageDirectory() + "/xianfengyun/download/" + path);
                                Toast.makeText(IndexActivity.this,Environment.getExternalStorageDirectory() + "/xianfengyun/download/" + path,Toast.LENGTH_SHORT).show();
                                docIntent.putExtra("url", url_a);
                                IndexActivity.this.startActivity(docIntent);
                            }
                        }
                    }
            }
        }
    }
    /**
     * Fetches the supported file types from the server and stores them in MyApplication; with no
     * network it shows a toast and ends the process with System.exit(0) before any request is
     * made.
     */
    private void getType() {
        //网络状态判断
        if(!CommonHelper.IsNetworkConnected(this)){
            Toast.makeText(this,"请检查网络", Toast.LENGTH_SHORT).show();
            System.exit(0);
        }
        call_type = new Retrofit.Builder().baseUrl("https://web.portal.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SentRegIdService.class).getfile_type();
        // Retrofit enqueues the request in the background and delivers onResponse and onFailure on
        // Android's main thread.
        call_type.enqueue(new retrofit2.Callback<FileTypeBean>() {
            @Override
            public void onResponse(Call<FileTypeBean> call, Response<FileTypeBean> response) {
                FileTypeBean bean = response.body();
                if(bean!=null){
                    if(bean.data!=null){
                        // Copies the response list into an array of equal length, e.g.
                        // ["pdf","doc"] becomes {"pdf","doc"}; a null body, null data or a failed
                        // request leaves the stored types unchanged.
                        String[] temp_type = new String[bean.data.size()];
                        for(int i=0;i<bean.data.size();i++){
                            temp_type[i]=bean.data.get(i);
                        }
                        myApplication.setFile_type(temp_type);
                    }
                }
            }
            /**
             * 请求失败回调
             */
            @Override
            public void onFailure(Call<FileTypeBean> call, Throwable t) {

            }
        });
    }

    /**
     * 文件选择、扫码和分享的返回
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK first, whatever the request code, so share flows
        // started by share_this can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILECHOOSER_RESULTCODE) {//自定义的requestCode
            // When neither callback is set, no page input is waiting and nothing is delivered.
            if (null == mUploadMsg && null == mUploadMsgList) {
                Log.i("webview activity", "UploadMsg =null");
                return;
            }
            Uri result;
            // A cancel or missing data gives null here, which the camera fallback below may
            // replace.
            if (data == null || resultCode != RESULT_OK) {
                result = null;
            } else {
                result = data.getData();
            }
            // The photo at mCameraFilePath is used only when no URI came back and that file
            // exists; after a cancel with no photo taken the file is absent, so the result stays
            // null.
            if (result == null && !TextUtils.isEmpty(mCameraFilePath) && new File(mCameraFilePath).exists()) {//使用相机
                result = Uri.fromFile(new File(mCameraFilePath));
            }
            // A found URI goes to each callback that is set, wrapped in a one-element array for
            // the array form; otherwise only the array callback gets null, which releases the
            // page's file input.
            if (result != null) {
                if (mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(result);
                }
                if (mUploadMsgList != null) {
                    mUploadMsgList.onReceiveValue(new Uri[]{result});
                }
            } else if (mUploadMsgList != null) {
                mUploadMsgList.onReceiveValue(null);
            }
        }else{
            // All other request codes are treated as a ZXing scan; parseActivityResult returns
            // null for codes that are not the scanner's, which shows the cancel toast here.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result == null || result.getContents() == null) {
                Toast.makeText(this, "扫码取消！", Toast.LENGTH_LONG).show();
            }else{
                // Token saved by loginFunction through ELS; null means no login has been stored.
                String token = ELS.getInstance(this).getStringData("Token");
                Toast.makeText(this,""+token,Toast.LENGTH_SHORT).show();
                if(token!=null){
                    boolean portal = "wap.mobileportal.example".equals(Uri.parse(result.getContents()).getHost());
                    webView.loadUrl(portal ? result.getContents()+"?"+"token="+token : result.getContents());
                }else{
                    Toast.makeText(this,"请重新登录获取token",Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    protected void onResume() {
        // Registers the connectivity receiver on each resume and resets the launcher badge count
        // to 0.
        IntentFilter intent=new IntentFilter();
        intent.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(netReceiver,intent);
        sendIconNumUtil.sendIconNumNotification(0,getApplication());
        super.onResume();
    }


    /**
     * 按返回键时
     * @param keyCode 按键码
     * @param event 按键事件
     * @return 是否已处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Looks up the URL of the history entry before the current one; at index 0,
        // getItemAtIndex(-1) returns null, so previousUrl stays "".
        String previousUrl = "" ;
        WebBackForwardList backForwardList = webView.copyBackForwardList() ;
        if (backForwardList != null && backForwardList.getSize()!=0){
            WebHistoryItem previousItem = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()-1);
            if (previousItem != null)
                previousUrl= previousItem.getUrl();
        }
        // Keys other than back go to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // When the previous entry is the login page, or is unknown, going back is replaced by
            // the double-press exit rule.
            if(webView.canGoBack()){
                //判断url是否为主页，webview回到主页并且点击返回键提示退出应用
                if(previousUrl.equals("https://wap.portal.example/applogin/login/0")|| previousUrl.equals("")){
                    // The first press records exitTime and shows a toast; a second press within
                    // 2000 ms finishes the activity. For example, presses at t and t+1500 ms exit,
                    // while presses at t and t+2500 ms only reset the timer.
                    if((System.currentTimeMillis() - exitTime) > 2000){
                        Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                    return true;
                }else{
                    // Otherwise the key steps back one page in WebView history and is consumed.
                    webView.goBack();
                    return true;
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Reached only for the back key when the WebView has no history to go back to; the same
        // 2000 ms double-press rule applies.
        if((System.currentTimeMillis() - exitTime) > 2000){
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
        return true;
    }


    //js中的方法
    private class AndroidToJs{
        /**
         * Activity used as the context for the map helpers and for ELS.
         */
        Activity this_act;
        public AndroidToJs(Activity context) {
            this_act=context;
        }
        @JavascriptInterface
        public void scanFunction(){
            // Like the other bridge methods, this is called by page script on a WebView background
            // thread; only loginFunction switches to the UI thread.
            goScan();
        }
        @JavascriptInterface
        public void updateAppFunction(){
            updateApp();
        }
        @JavascriptInterface
        public void shareFunction(String title,String img_url,String des,String url){
            //用来进行分享操作
            // title-分享标题  img_url-分享图片路径  des-分享说明 url-分享链接
            share_this(title,img_url,des,url);
        }
        @JavascriptInterface
        public void loginoutFunction(){
            //清除本地存储的数据
            ELS.getInstance(IndexActivity.this).clearUserInfo();
        }
        @JavascriptInterface
        public void callFunction(String num){
            // Dials through call, which does nothing unless CALL_PHONE is granted.
            call(num);
        }
        @JavascriptInterface
        public void mapFunction(String longitude,String latitude){
            // latLon holds latitude at index 0 and longitude at index 1, the form baiduGuide
            // takes, while the other helpers take the original strings; non-numeric input makes
            // parseDouble throw NumberFormatException before any app is checked.
            double[] latLon = new double[2];
            latLon[0]= Double.parseDouble(latitude);
            latLon[1]=Double.parseDouble(longitude);
            // The first installed app wins, in the order of the three package constants; if none
            // is installed, only a toast is shown.
            if(CommonHelper.isAvilible(this_act,GAODE_PACKAGENAME)){
                CommonHelper.gaodeGuide(this_act,latitude,longitude);
            }else if(CommonHelper.isAvilible(this_act,BAIDU_PACKAGENAME)){
                CommonHelper.baiduGuide(this_act,latLon);
            }else if(CommonHelper.isAvilible(this_act,TENCENT_PACKAGENAME)){
                CommonHelper.tencentGuide(this_act,latitude,longitude);
            }else{
                Toast.makeText(this_act,"您没有安装百度、腾讯、高德地图",Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * 将token和useId保存在本地,上传registerId
         */
        @JavascriptInterface
        public void loginFunction(String token,String userId){
            // Moves the work to the UI thread, where sentRegId shows its toasts and enqueues its
            // request.
            IndexActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String regId = JPushInterface.getRegistrationID(IndexActivity.this);
                    // Both strings must be non-empty; then the token and user id are saved under
                    // "Token" and "UserId" and sent to the server with the push registration id.
                    if(!token.isEmpty() && !userId.isEmpty()){
                        Log.i("Constraints","token received");
                        ELS mELS = ELS.getInstance(this_act);
                        mELS.saveStringData("Token",token);
                        mELS.saveStringData("UserId",userId);
                        sentRegId(token,regId);
                    }
                }
            });
        }
    }

    /**
     * Permission results are not acted on here; features that need a permission check it
     * themselves, as call does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Compares the server's version with the installed versionName and, when they differ,
     * downloads the APK through update_url_apk; without network it exits the process as getType
     * does.
     */
    private void updateApp() {
        //网络状态判断
        if(!CommonHelper.IsNetworkConnected(this)){
            Toast.makeText(this,"请检查网络",Toast.LENGTH_SHORT).show();
            //退出App
            System.exit(0);
        }
        call_update = new Retrofit.Builder().baseUrl("https://web.portal.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SentRegIdService.class).update();
        call_update.enqueue(new retrofit2.Callback<UpdateVersionBean>() {
            @Override
            public void onResponse(Call<UpdateVersionBean> call, Response<UpdateVersionBean> response) {
                UpdateVersionBean bean = response.body();
                if(bean!=null){
                    if(bean.data!=null){
                        // Any difference counts as an update, not only a higher version: server
                        // "1.0" against local "1.1" still downloads, and the "" from
                        // getLocalVersionName differs from any non-empty server version.
                        if(!bean.data.version.equals(getLocalVersionName(IndexActivity.this))){
                            Toast.makeText(IndexActivity.this,"正在下载",Toast.LENGTH_SHORT).show();
                            update_url_apk(bean.data.download);
                        }else{
                            Toast.makeText(IndexActivity.this,"已经是最新版本了",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateVersionBean> call, Throwable t) {

            }
        });
    }

    /**
     * Notification state shared by the progress callbacks; with id fixed at 1, each update
     * replaces the same notification.
     */
    private static  NotificationManager mNotifyManager;
    private static  NotificationCompat.Builder mBuilder;
    private  static String savePath;
    private  static String saveFileName ;
    private static int id=1;
    /**
     * Downloads url with OkHttp into <external storage>/YunXianFeng/<name>, updates a progress
     * notification while reading, and starts installApk when ProgressHelper reports completion.
     */
    public void update_url_apk(final String url) {
        savePath = Environment.getExternalStorageDirectory()+"/YunXianFeng/";
        // Name after the last slash, e.g. ".../app-release.apk" gives "app-release.apk".
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        saveFileName = savePath + fileName;
        OkHttpClient mClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();
        okhttp3.Call mCall = mClient.newCall(requestBuilder.build());
        // OkHttp runs these callbacks on its worker thread, which is why onFailure switches to the
        // UI thread for its toast.
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IndexActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                // Wraps the body so reads are reported to the listener; nothing is reported until
                // readAll below consumes the stream.
                BufferedSource source = ProgressHelper.withProgress(response.body(), new ProgressUIListener() {
                    @Override
                    public void onUIProgressStart(long totalBytes) {
                        super.onUIProgressStart(totalBytes);
                        /**兼容8.0**/
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From API 26 (O), notifications need a channel; this one is created
                            // with low importance and tied to the builder by its id.
                            NotificationChannel channel = new NotificationChannel("1_chanel", "版本更新", NotificationManager.IMPORTANCE_LOW);
                            mNotifyManager = (NotificationManager) IndexActivity.this.getSystemService(NOTIFICATION_SERVICE);
                            mNotifyManager.createNotificationChannel(channel);
                            mBuilder = new NotificationCompat.Builder(IndexActivity.this);
                            mBuilder.setContentTitle("版本升级")//设置通知栏标题
                                    .setContentText("下载中，请稍等……")
                                    .setSmallIcon(R.mipmap.logo_title_new)
                                    .setChannelId("1_chanel")
                                    .setProgress(100, 0, false); //设置进度
                        }else{
                            mNotifyManager = (NotificationManager) IndexActivity.this.getSystemService(NOTIFICATION_SERVICE);
                            mBuilder = new NotificationCompat.Builder(IndexActivity.this);
                            mBuilder.setContentTitle("版本升级")//设置通知栏标题
                                    .setContentText("下载中，请稍等……")
                                    .setSmallIcon(R.mipmap.logo_title_new);
                            mBuilder.setProgress(100, 0, false);
                        }
                        // Posts the initial progress of 0 out of 100 under id.
                        mNotifyManager.notify(id, mBuilder.build());
                    }

                    // Whole-percent progress: numBytes 512 of totalBytes 2048 gives 51200/2048 =
                    // 25; multiplying before dividing in long arithmetic keeps the fraction from
                    // truncating to 0.
                    @Override
                    public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                        //下载进度改变时调用（当前下载字节，总下载字节大小，下载进度，速度）
                        //更新状态栏信息
                        int progress = (int) ((numBytes*100)/totalBytes);
                        mBuilder.setProgress(100, progress, false);
                        mNotifyManager.notify(id, mBuilder.build());
                    }

                    @Override
                    public void onUIProgressFinish() {
                        // Replaces the progress bar with a finished state under the same id, then
                        // installs from saveFileName, the static path set when this download
                        // began.
                        super.onUIProgressFinish();
                        //下载进度完成后调用此方法
                        //取消通知，并没有移除，而是显示下载完成后的状态
                        //更新状态栏信息
                        mBuilder.setProgress(0, 0, false)
                                .setContentTitle("下载完成")
                                .setContentText("");
                        mNotifyManager.notify(id, mBuilder.build());
                        //下载完成后调用此方法
                        installApk(saveFileName,IndexActivity.this);
                    }
                }).source();
                // Any older file at the same path is deleted and recreated empty, and its parent
                // folders are created, before writing.
                File file = new File(saveFileName);
                if (file.exists()) {
                    file.delete();
                }
                file.getParentFile().mkdirs();
                file.createNewFile();
                // try-with-resources closes the sink, and finally closes the source even if
                // readAll throws.
                try (BufferedSink buffer = Okio.buffer(Okio.sink(file))) {
                    source.readAll(buffer);
                } finally {
                    source.close();
                }
            }
        });
    }

    /**
     * 点击下载后，弹出提示，解析安装包进行安装
     */
    private static void installApk(String filePath, Context context) {
        // Opens the system installer for the APK at filePath; NEW_TASK is set because the given
        // context may not be an activity.
        Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
        File file = new File(filePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.example.project.yunxianfeng.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }else{
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        context.startActivity(intent);

    }

    /**
     * 获取本地软件版本号名称
     */
    public static String getLocalVersionName(Context ctx) {
        // Returns "" when the package cannot be found, so the caller's comparison treats the
        // version as different.
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }


    @SuppressLint("MissingPermission")
    private void call(String mobile) {
        // ACTION_CALL dials immediately without a confirmation screen; when CALL_PHONE is not
        // granted, the method returns without doing anything.
        Intent intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    /**
     * 用来向后台传递registerId
     * @param token 登录token
     * @param reg_id 极光推送的registrationId
     */
    private void sentRegId(String token, String reg_id) {
        //网络状态判断
        if(!CommonHelper.IsNetworkConnected(this)){
            Toast.makeText(this,"请检查网络",Toast.LENGTH_SHORT).show();
            //退出App
            System.exit(0);
        }

        // Uploads the login token and push registration id; when offline it exits the process
        // before this point, as getType does.
        call = new Retrofit.Builder().baseUrl("https://web.portal.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SentRegIdService.class).sent_regid(token,reg_id);

        call.enqueue(new retrofit2.Callback<SentReturnBean>() {
            @Override
            public void onResponse(Call<SentReturnBean> call, Response<SentReturnBean> response) {
                // Keeps the server reply in returnBean.
                returnBean = response.body();
                ELS.getInstance(IndexActivity.this).getStringData("Token");
            }
            @Override
            public void onFailure(Call<SentReturnBean> call, Throwable t) {
                Toast.makeText(IndexActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    private SentReturnBean returnBean;
    /**
     * Shares a web link with a title, a description and a thumbnail loaded from img_url, through a
     * panel limited to four platforms; outcomes return through shareListener and onActivityResult.
     */
    private void share_this(String title, String img_url, String des, String url) {
        //用来进行分享操作
        // title-分享标题  img_url-分享图片路径  des-分享说明 url-分享链接
        //网络图片
        UMImage image_net = new UMImage(this, img_url);
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setThumb(image_net);  //缩略图
        web.setDescription(des);//描述
        new ShareAction(this).withText("分享到:")
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(shareListener)
                .withMedia(web)
                .open();
    }
    /**
     * Shows a toast on success, on error (with the error message) and on cancel; the start event
     * is ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(IndexActivity.this,"成功了",Toast.LENGTH_LONG).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(IndexActivity.this,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(IndexActivity.this,"取消了分享",Toast.LENGTH_LONG).show();

        }
    };

    /**
     * Launches scanning restricted to QR codes in ScanActivity; the result arrives in
     * onActivityResult under the scanner's request code.
     */
    private void goScan() {
        IntentIntegrator integrator = new IntentIntegrator(IndexActivity.this);
        // 设置要扫描的条码类型，ONE_D_CODE_TYPES：一维码，QR_CODE_TYPES-二维码
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        //设置自定义扫描捕捉界面
        integrator.setCaptureActivity(ScanActivity.class);
        integrator.setPrompt("");// 底部的提示文字，设为""可以置空
        integrator.setCameraId(0);//指定使用前置或后置摄像头，Back-camera rear-facing，Front-camera front-facing
        integrator.setBeepEnabled(false);// 扫描成功的「哔哔」声，默认开启
        integrator.setBarcodeImageEnabled(true);// 是否保留扫码成功时候的截图
        //开始扫描
        integrator.initiateScan();
    }

    /**
     * Receives the "GetUrl" action registered in registerMessageReceiver and loads its "url" extra
     * into the web view.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("GetUrl")){
                webView.loadUrl(intent.getStringExtra("url"));
            }
        }
    }
}
