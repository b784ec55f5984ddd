/*
 * Shows a document in a SuperFileView and shares its url through the Umeng share panel. onCreate
 * reads the "position" and "url" extras, stores position as filePath, registers a listener on the
 * view and calls show(). When the view calls that listener, getFilePathAndShowFile opens filePath
 * as a local File. onDestroy calls onStopDisplay on the view.
 */
package com.example.project.yunxianfeng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.example.project.yunxianfeng.R;
import com.example.project.yunxianfeng.Utils.SuperFileView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

/**
 * 文档预览
 */

public class DocActivity extends AppCompatActivity {
    private ImageView back, share;
    /**
     * Link that the share button sends; its last path segment also becomes the share title.
     */
    String url = "";
    /**
     * Value of the "position" extra, used as the path of the file to show.
     */
    String positon;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    String filePath;
    private SuperFileView superFileView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);
        if (getIntent() != null) {
            Intent intent = getIntent();
            positon = intent.getStringExtra("position");
            url = intent.getStringExtra("url");
        }
        superFileView = findViewById(R.id.content_view);
        // The listener routes the view back to getFilePathAndShowFile, which reads filePath, so
        // filePath is set before show() is called below.
        superFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView view) {
                getFilePathAndShowFile(view);
            }
        });
        // A missing or empty position leaves filePath unset.
        if (!TextUtils.isEmpty(positon)) {
            setFilePath(positon);
        }
        //加载文件
        superFileView.show();

        //后退
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        share = findViewById(R.id.share_file);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMWeb web = new UMWeb(url);
                web.setTitle(url.substring( url.lastIndexOf("/") + 1));//标题
                web.setDescription("分享文件");
                // Opens the share panel with only WeChat Moments, WeChat, QQ and Qzone as targets
                // and the web link as the shared media.
                new ShareAction(DocActivity.this).withText("分享到:")
                        .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .withMedia(web)
                        .open();


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStopDisplay is called only if the view was found in onCreate.
        if (superFileView != null) {
            superFileView.onStopDisplay();
        }
    }

    private void getFilePathAndShowFile(SuperFileView superFileView) {
        if (!getFilePath().contains("http")) {
            File file = new File(getFilePath());
            superFileView.displayFile(file);

        }
    }
}
