/*
 * Adds an Authorization header that carries the current bearer token to every connection the image
 * loader opens. The token is read at connection time, so a later login or logout takes effect on
 * the next request.
 */
package com.dalvovik.eradmicroimage.help;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 图片下载器：请求报告和胶片图片时带上登录的令牌
 */
public class AuthImageDownloader extends BaseImageDownloader {
    private final Context context;

    public AuthImageDownloader(Context context) {
        super(context);
        // This must be the MyApplication instance, because createConnection casts it on every
        // download and would throw ClassCastException otherwise.
        this.context = context;
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        conn.setRequestProperty("Authorization", "Bearer " + ((MyApplication) context).getAccess_token());
        return conn;
    }
}
