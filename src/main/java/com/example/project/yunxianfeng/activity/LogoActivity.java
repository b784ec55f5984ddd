/*
 * Splash screen that loads the server's file type lists and a logo image, then opens
 * IndexActivity. onCreate starts getType at once, schedules a timer task that posts message 1
 * after 1.5 s, and posts a 3 s runnable that opens IndexActivity. The handler runs getUrl on the
 * main thread. A logo response with data loads the first image and restarts the 3 s wait from that
 * moment. The timer, the task, the handler and the logo call are shared fields, which the
 * runnables and onDestroy cancel.
 */
package com.example.project.yunxianfeng.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.project.yunxianfeng.MyApplication;
import com.example.project.yunxianfeng.R;
import com.example.project.yunxianfeng.Utils.CommonHelper;
import com.example.project.yunxianfeng.WebService.LogoService;
import com.example.project.yunxianfeng.WebService.SentRegIdService;
import com.example.project.yunxianfeng.badges.sendIconNumUtil;
import com.example.project.yunxianfeng.modle.web.FileTypeBean;
import com.example.project.yunxianfeng.modle.web.LogoBean;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 闪屏页
 */

public class LogoActivity extends AppCompatActivity {

    /**
     * Created in onCreate; cancelled when IndexActivity is started and again in onDestroy.
     */
    Timer timer;
    TimerTask task;
    /**
     * Becomes true when a logo response with data arrives; the runnable from onCreate passes it on
     * as "NetStatus".
     */
    private boolean status = false;
    /**
     * Receives the file type arrays that getType parses.
     */
    private MyApplication application;
    ImageView img;
    /**
     * Kept in a field so onDestroy can cancel the logo request.
     */
    private Call<LogoBean> call;
    private Call<FileTypeBean> call_type;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                    getUrl();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        application = new MyApplication();
        img = findViewById(R.id.logo);
        timer = new Timer();
        getType();
        sendIconNumUtil.sendIconNumNotification(0,getApplication());

        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so it only posts a message instead of
                // calling getUrl itself.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        // One-shot: getUrl runs once, about 1.5 s after onCreate.
        timer.schedule(task, 1500);


        // status is still false at this point, so the fallback to IndexActivity is always
        // scheduled, 3 s after onCreate; a logo response with data removes it.
        if (!status) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Passes the launch intent's "url" extra on to IndexActivity as "content".
                    Intent intent = getIntent();
                    String url = intent.getStringExtra("url");
                    Intent it = new Intent(LogoActivity.this, IndexActivity.class);
                    if (intent != null) {
                        it.putExtra("content", url);
                    }
                    it.putExtra("NetStatus", status);
                    LogoActivity.this.startActivity(it);
                    // The timer and task are cancelled before finish so no scheduled tick can post
                    // to the handler afterwards.
                    timer.cancel();
                    task.cancel();
                    finish();
                }
            };
            handler.postDelayed(runnable, 3000);

        }
    }

    // retrofit请求文件类型
    private void getType() {
        // With no network a Toast is shown and System.exit(0) ends the process.
        if (!CommonHelper.IsNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
            System.exit(0);
        }
        // The Gson converter maps the JSON body onto FileTypeBean; Retrofit needs the base URL to
        // end with a slash to resolve the relative paths.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://web.docshare.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        call_type = retrofit.create(SentRegIdService.class).getfile_type();
        // enqueue runs the request in the background; on Android, Retrofit delivers these
        // callbacks on the main thread.
        call_type.enqueue(new Callback<FileTypeBean>() {
            @Override
            public void onResponse(Call<FileTypeBean> call, Response<FileTypeBean> response) {
                FileTypeBean data = response.body();
                // data.data is copied element by element into the file type array, e.g. a
                // two-entry list gives a String[2] in the same order.
                if (data != null && data.data != null) {
                    String[] type = new String[data.data.size()];
                    for (int i = 0; i < data.data.size(); i++) {
                        type[i] = data.data.get(i);
                    }
                    application.setFile_type(type);
                    String[] type_all = new String[data.data1.size()];
                    for (int j = 0; j < data.data1.size(); j++) {
                        type_all[j] = data.data1.get(j);

                    }
                    application.setType_all(type_all);

                }
            }

            @Override
            public void onFailure(Call<FileTypeBean> call, Throwable t) {
                // On failure only a Toast is shown and no type arrays are stored.
                Toast.makeText(LogoActivity.this, "访问失败！", Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer, the logo request and the posted runnables, so neither getUrl nor
        // IndexActivity can be started after the activity is gone.
        timer.cancel();
        task.cancel();
        handler.removeCallbacksAndMessages(null);
        if (call != null) {
            call.cancel();
        }
    }

    //retrofit请求logo和ad的url
    private void getUrl() {

        // Unlike getType, a missing network here only shows a Toast and returns; the runnable from
        // onCreate still opens IndexActivity 3 s after start.
        if (!CommonHelper.IsNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://web.docshare.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        call = retrofit.create(LogoService.class).getad();
        call.enqueue(new Callback<LogoBean>() {
            @Override
            public void onResponse(Call<LogoBean> call, Response<LogoBean> response) {
                LogoBean data = response.body();
                // A non-null list replaces the fallback from onCreate with a 3 s delay to
                // IndexActivity counted from this response.
                if (data != null && data.data != null) {
                    status = true;
                    // Removes every pending runnable and message on the handler before the new 3 s
                    // runnable is posted.
                    handler.removeCallbacksAndMessages(null);
                    // An empty list skips the image but still schedules the move to IndexActivity.
                    if (!data.data.isEmpty()) {
                        // Only the first entry's url is loaded into the logo view.
                        Glide.with(LogoActivity.this).load(data.data.get(0).url).into(img);
                    }
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = getIntent();
                            String url = intent.getStringExtra("url");

                            Intent it = new Intent(LogoActivity.this, IndexActivity.class);
                            if (intent != null) {
                                it.putExtra("content", url);
                            }
                            LogoActivity.this.startActivity(it);
                            if (timer != null || task != null) {
                                timer.cancel();
                                task.cancel();
                            }
                            finish();
                        }
                    };
                    handler.postDelayed(runnable, 3000);
                }
            }

            // A failed logo request does nothing here; the runnable posted in onCreate still opens
            // IndexActivity.
            @Override
            public void onFailure(Call<LogoBean> call, Throwable t) {

            }
        });

    }
}
