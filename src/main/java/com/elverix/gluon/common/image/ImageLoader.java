package com.elverix.gluon.common.image;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.f.f;
import com.bumptech.glide.h_2;
import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ImageLoader
{
    static {
        // 通过反射把默认超时改为 30 秒
        try
        {
            Field defaultValueField = com.bumptech.glide.load.b.a.a_2.a.getClass().getDeclaredField("defaultValue");
            defaultValueField.setAccessible(true);

            Field accessFlagsField = Field.class.getDeclaredField("accessFlags");
            accessFlagsField.setAccessible(true);
            // Clearing FINAL in the field's accessFlags lets the next set write the value.
            accessFlagsField.setInt(defaultValueField, defaultValueField.getModifiers() & ~Modifier.FINAL);
            defaultValueField.set(com.bumptech.glide.load.b.a.a_2.a, 30_000);
        } catch (Throwable ignored) {}
    }

    public static void loadResource(int res, ImageView view)
    {
        c_2.b(GluonApplication.instance).a(Integer.valueOf(res)).a(view).f();
    }

    public static void loadUrl(String url, ImageView view)
    {
        // Returns quietly on an empty URL or a null view.
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }

        f options = f.h();
        c_2.b(GluonApplication.instance).a(new UrlCacheKey(url))
                .a(options)
                .a(200, 200)
                .a(R.drawable.default_avatar)
                .b(R.drawable.default_avatar)
                .a(view).f();
    }

    public static void loadUrlWithFallback(String url, ImageView view)
    {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        c_2.b(GluonApplication.instance)
           .a(new UrlCacheKey(url))
           .a(R.drawable.ic_empty_gluon)
           .b(R.drawable.icon_pic_forbidden)
           .a(view)
           .f();
    }

    public static void loadUri(Uri uri, ImageView view)
    {
        if (uri == null) {
            return;
        }

        c_2.b(GluonApplication.instance)
           .a(uri)
           .a(R.drawable.ic_empty_gluon)
           .b(R.drawable.icon_pic_forbidden)
           .a(view)
           .f();
    }

    public static void loadUrlNoPlaceholder(String url, ImageView view)
    {
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }

        // "file:" URLs are passed as a plain string. Every other URL goes through UrlCacheKey,
        // which drops the query part.
        if (url.startsWith("file:"))
        {
            c_2.b(GluonApplication.instance)
               .a(url)
               .a(0)
               .a(view)
               .f();
        }
        else
        {
            c_2.b(GluonApplication.instance)
               .a(new UrlCacheKey(url))
               .a(0)
               .a(view)
               .f();
        }
    }
}
