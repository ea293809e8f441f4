/*
 * Builds the Retrofit instance used for API calls, with Gson conversion, RxJava2 call adapters and
 * an OkHttp client. The client's interceptor adds an Authorization header to every request and
 * inspects every response. A response whose JSON code is 41 opens the login screen as a new task.
 * The response is still passed on to the caller either way.
 */
package com.neusoft.jilinpmi.utils;

import android.content.Intent;

import com.google.gson.Gson;
import com.neusoft.jilinpmi.apiservice.Constants;
import com.neusoft.jilinpmi.application.SZApplication;
import com.neusoft.jilinpmi.base.BaseResult;
import com.neusoft.jilinpmi.user.activity.LoginActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    private static Retrofit mRetrofit;

    private RetrofitUtils() {
    }

    /**
     * Always builds a new instance and replaces the cached one, so later getRetrofit calls return
     * this one.
     */
    public static Retrofit newInstance(String URL) {

        mRetrofit = new Retrofit.Builder()
                .client(getHttpClient().build())
                .baseUrl(URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return mRetrofit;
    }

    public static Retrofit getRetrofit(String url) {
        // Once an instance exists, the url argument is ignored; newInstance is the way to change
        // the base address.
        if (mRetrofit == null) {
            mRetrofit = newInstance(url);
        }
        return mRetrofit;
    }

    public static OkHttpClient.Builder getHttpClient() {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.readTimeout(Constants.HTTP_READ_TIME_OUT, TimeUnit.SECONDS)
                .connectTimeout(Constants.HTTP_CONNECT_TIME_OUT, TimeUnit.SECONDS);
        httpBuilder.sslSocketFactory(SSLSocketClient.getSSLSocketFactory());
        httpBuilder.hostnameVerifier(SSLSocketClient.getHostnameVerifier());
        httpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // 请求头携带token；code为41时跳转登录页
                String authorization = StoreUtils.getToken() == null ? "" : StoreUtils.getToken();
                Request request = chain.request().newBuilder()
                        .addHeader("Authorization", StoreUtils.getUserInfo()==null?authorization:StoreUtils.getUserInfo().getToken())
                        .build();
                Response response = chain.proceed(request);
                try {
                    ResponseBody body = response.body();
                    if (body != null){
                        MediaType mediaType = body.contentType();
                        if (mediaType != null){
                            // peekBody copies the whole body into memory without consuming the
                            // original.
                            String string = response.peekBody(Long.MAX_VALUE).string();
                            BaseResult baseResult = new Gson().fromJson(string, BaseResult.class);
                            // A body that is not JSON, or is empty so that Gson yields null,
                            // throws into the catch. In that case the original response is
                            // returned unchanged.
                            if (baseResult.getCode() == 41){
                                Intent intent = new Intent(SZApplication.getContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SZApplication.getContext().startActivity(intent);
                            }
                            // The text already read is wrapped in a fresh body with the same media
                            // type and handed to the caller.
                            body = ResponseBody.create(mediaType, string);
                            return response.newBuilder().body(body).build();
                        }

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                return response;
            }
        });
        return httpBuilder;
    }
}
