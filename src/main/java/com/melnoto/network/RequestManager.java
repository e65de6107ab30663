/*
 * Holds one Volley request queue and an ImageLoader that caches through ImageCacheManager.
 * getInstance builds a single instance lazily from the application context under a class lock.
 * addRequest tags each request when a tag is given, so cancelAll with that tag can drop them.
 */
package com.melnoto.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.melnoto.APP;
import com.melnoto.cache.ImageCacheManager;

/**
 * 封装Volley请求方式管理,可以方便的获取requestQueue,imageLoader对象
 */
public class RequestManager { 
  
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
    private static RequestManager instance;
    
    /**
     * The ImageLoader needs the queue, so the queue must be created first.
     */
    public RequestManager(Context context) {
        mRequestQueue = createRequestQueue(context);
        mImageLoader  = new ImageLoader(mRequestQueue, ImageCacheManager.getInstance());
    }
   
    public synchronized static RequestManager getInstance(){
        if(instance == null){
            instance = new RequestManager(APP.context);
        }

        return instance;
    }

    /**
     * Reuses a queue already set; from the constructor it is always null, so a new one is made.
     */
    public RequestQueue createRequestQueue(Context context){
        if(mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }

        return mRequestQueue;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
  
    public void addRequest(Request<?> request, Object tag){
        // A null tag leaves the request untagged, so cancelAll can't reach it by tag.
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue().add(request);
    }

    public void cancelAll(Object tag){
        getRequestQueue().cancelAll(tag);
    }
   
    public ImageLoader getImageLoader(){
        return mImageLoader;
    }
}
