package com.norrivan.cecommon.storage;

import android.util.Log;

import com.norrivan.cecommon.DatingAppApplication;
import com.norrivan.cecommon.utils.StringUtil;

import java.io.File;
import java.util.Random;

public class CacheObject {
    private static final String TAG = CacheObject.class.getSimpleName();

    public static String getObjectCacheName(String cacheUrl) {
        String cacheName = cacheUrl;
        cacheName = cacheName.replace(":", "_");
        cacheName = cacheName.replace("/", "_");
        cacheName = cacheName.replace("!", "_");
        cacheName = cacheName.replace("@", "_");
        cacheName = cacheName.replace(".", "_");
        return cacheName;
    }

    public static String getObjectCachePath(String cachUrl) {
        String cachePath = "";
        if (cachUrl.startsWith("file://")) {
            //处理本地文件
            cachePath = cachUrl.replace("file://", "");
        }else{
            String cacheDir = getObjectCacheDir();
            String cacheName = getObjectCacheName(cachUrl);
            cachePath = cacheDir + File.separator + cacheName;
        }
        return cachePath;
    }

    public static String getRandomCacheName() {
        // Called only to make sure the folder exists. The returned path is relative, and the
        // number may be negative.
        getObjectCacheDir();
        Random random = new Random();
        long n = random.nextLong();
        return "obj/" + n;
    }

    public static String getObjectCacheDir() {
        String cacheDir = DatingAppApplication.getAppContext().getCacheDir() + File.separator + "obj";

        try {
            File objDir = new File(cacheDir);
            // mkdir creates only the last folder level, and its result is ignored.
            if(objDir.exists() == false){
                Log.i(TAG, "try to make cache dir:" + cacheDir);
                objDir.mkdir();
            }

        } catch (Exception e) {
            Log.e(TAG, "Fail to make cache dir " + StringUtil.getStackTraceString(e));
        }
        return cacheDir;
    }

    //判断该URL所对应的文件是否已经存在
    public static boolean isCacheExist(String cacheUrl) {
        boolean exists = false;

        if (StringUtil.isNullOrEmpty(cacheUrl) == false) {
            String cachePath = getObjectCachePath(cacheUrl);
            File f = new File(cachePath);
            exists = f.exists();
        }
        return exists;
    }

    public void clearCacheWhenExplode() {
    }
}
