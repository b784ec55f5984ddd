/*
 * Retrofit interface with one GET to appdiagram/2.html, whose JSON body the caller's converter
 * turns into a LogoBean.
 */
package com.example.project.yunxianfeng.WebService;

import com.example.project.yunxianfeng.modle.web.LogoBean;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * 获取logo ad的url
 */

public interface LogoService {
    @GET("appdiagram/2.html")
    Call<LogoBean> getad();
}
