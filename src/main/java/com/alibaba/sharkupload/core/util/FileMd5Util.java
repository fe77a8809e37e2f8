/*
 * Computes a file's MD5 as a hex string and keeps results in an LRU cache keyed by absolute path
 * plus last-modified time, so a file edited since caching misses and is hashed again. getMd5
 * hashes the contents of files up to 20 MiB and, above that, hashes the length and path text
 * instead. cacheMd5 seeds a value that later getMd5 calls return. Lookups reuse a per-thread key
 * object, while inserts always store a newly built key.
 */
package com.alibaba.sharkupload.core.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import com.alibaba.upload.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件 MD5 工具类
 */
public final class FileMd5Util {

    /**
     * androidx LruCache counts each entry as size 1 by default, so at most 100 files stay cached
     * and the least recently used one is evicted.
     */
    private static LruCache<FileCacheKey, String> md5Cache = new LruCache<>(100);

    /**
     * Reused only for lookups; it is never stored, because the next call on this thread changes
     * its fields and would corrupt a stored entry.
     */
    private static ThreadLocal<FileCacheKey> threadLocalKey = new ThreadLocal<FileCacheKey>() {
        @Override
        protected FileCacheKey initialValue() {
            return new FileCacheKey();
        }
    };

    /**
     * 以文件路径和修改时间为键缓存 MD5 值, 已有缓存时不覆盖
     *
     * @param f         文件
     * @param filekey     文件标志
     */
    public static void cacheMd5(File f, String filekey) {
        FileCacheKey key = threadLocalKey.get();
        key.path = f.getAbsolutePath();
        key.lastModified = f.lastModified();
        // An existing value for this path and timestamp is kept even if filekey differs.
        if (md5Cache.get(key) != null) {
            return;
        }
        md5Cache.put(FileCacheKey.of(f), filekey);
    }

    /**
     * 获取文件的MD5值, 超过 20M 的文件以文件长度和路径计算
     *
     * @param f 文件
     * @return MD5 值
     */
    public static String getMd5(File f) {
        FileCacheKey key = threadLocalKey.get();
        key.path = f.getAbsolutePath();
        key.lastModified = f.lastModified();

        String md5 = md5Cache.get(key);
        // An empty cached string counts as a miss, so an empty md5Hex result is computed again.
        if (!TextUtils.isEmpty(md5)) {
            Logger.getInstance();
            new StringBuilder("从缓存中取 md5=").append(md5).append(" path=").append(f.getAbsolutePath());
            return md5;
        }

        // The threshold is 20971520 bytes; e.g. a 30000000-byte file at /a/b gets the MD5 of the
        // string "30000000/a/b".
        if (f.length() > 20 * 1024 * 1024) {
            md5 = md5Hex(f.length() + f.getAbsolutePath());
        } else {
            md5 = computeMd5(f);
        }
        // A null result, from a missing MD5 algorithm or a file that cannot be opened, is returned
        // but not cached.
        if (md5 != null) {
            md5Cache.put(FileCacheKey.of(f), md5);
        }
        Logger.getInstance();
        new StringBuilder("重新计算 md5=").append(md5).append(" path=").append(f.getAbsolutePath());
        return md5;
    }

    /**
     * 计算文件内容的MD5值
     */
    private static String computeMd5(File f) {
        InputStream is;
        byte[] buffer = new byte[8192];
        int read;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            digest = null;
        }
        if (digest == null) {
            return null;
        }
        try {
            is = new FileInputStream(f);
        } catch (FileNotFoundException ex) {
            Log.e("MD5", "Exception while getting FileInputStream", ex);
            return null;
        }
        try {
            // read returns -1 at end of file, ending the loop; each pass feeds only the bytes
            // actually read.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // A positive BigInteger drops leading zero digits, so %32s left-pads to 32 characters
            // and the spaces become zeros, e.g. a digest starting with byte 0x0f gives "0f..."
            // instead of "f...".
            String md5 = String.format("%32s", new BigInteger(1, md5sum).toString(16));
            return md5.replace(' ', '0');
        } catch (IOException ex) {
            // The finally block closes the stream before this unchecked exception leaves the
            // method.
            throw new RuntimeException("Unable to process file for MD5", ex);
        } finally {
            try {
                is.close();
            } catch (IOException ex) {
                Log.e("MD5", "Exception on closing MD5 input stream", ex);
            }
        }
    }


    private static String md5Hex(String str) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes());
            for (byte b : digest) {
                // Masking maps negative bytes into 0 to 255, and single digits get a leading zero,
                // e.g. byte 10 becomes "0a"; without the MD5 algorithm the result is an empty
                // string.
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                sb.append(temp);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    static final class FileCacheKey {

        String path;
        long lastModified;

        private FileCacheKey(String path, long lastModified) {
            this.path = path;
            this.lastModified = lastModified;
        }

        public FileCacheKey() {
        }

        public static FileCacheKey of(File f) {
            return new FileCacheKey(f.getAbsolutePath(), f.lastModified());
        }

        @Override
        public int hashCode() {
            // Hashes the path only while equals also compares lastModified; the path must be
            // non-null, which both key constructions ensure through getAbsolutePath.
            return path.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof FileCacheKey)) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            return TextUtils.equals(path, FileCacheKey.class.cast(obj).path)
                    && lastModified == FileCacheKey.class.cast(obj).lastModified;
        }
    }
}
