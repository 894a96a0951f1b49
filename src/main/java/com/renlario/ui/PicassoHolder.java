/*
 * Lazily builds one shared Picasso instance with an OkHttp downloader, a single-thread executor,
 * and debug indicators and logging turned off.
 */
package com.renlario.ui;

import android.content.Context;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Executors;

public class PicassoHolder {

    private static Picasso instance;

    private PicassoHolder(Context context) {
        OkHttpDownloader downloader = new OkHttpDownloader(context, Integer.MAX_VALUE);
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(downloader);
        builder.executor(Executors.newSingleThreadExecutor());
        instance = builder.build();
        instance.setIndicatorsEnabled(false);
        instance.setLoggingEnabled(false);
    }
    public static Picasso getPicasso(Context context){
        if(instance == null){
            // The constructor stores the instance in the static field itself; only the first
            // caller's context is used, and later contexts are ignored.
            new PicassoHolder(context);
        }
        return instance;
    }
}
