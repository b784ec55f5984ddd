/*
 * Retrofit interface with three GET endpoints, resolved against the builder's base URL: one sends
 * a token and device id as query parameters, one fetches the file type lists, and one fetches the
 * Android version info.
 */
package com.example.project.yunxianfeng.WebService;

import com.example.project.yunxianfeng.modle.web.FileTypeBean;
import com.example.project.yunxianfeng.modle.web.SentReturnBean;
import com.example.project.yunxianfeng.modle.web.UpdateVersionBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 上传regid
 */

public interface SentRegIdService {
    /**
     * Both arguments go into the query string as ?token=...&device_id=....
     */
    @GET("app/deviceid/2")
    Call<SentReturnBean> sent_regid(@Query("token") String token, @Query("device_id") String regid);

    @GET("app/appfiletype")
    Call<FileTypeBean> getfile_type();

    @GET("version/android/2")
    Call<UpdateVersionBean> update();
}
