package com.elverix.gluon.common.image;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

public final class UrlCacheKey extends GlideUrl
{
    private String url;

    public UrlCacheKey(String url)
    {
        super(url);
        this.url = url;
    }

    // 缓存 key 去掉查询参数
    @Override public final String getCacheKey()
    {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        final int queryIndex = url.indexOf("?");
        // A '?' at index 0 is not treated as a query, so the whole string stays the key.
        if (queryIndex > 0) {
            return url.substring(0, queryIndex);
        } else {
            return url;
        }
    }
}
