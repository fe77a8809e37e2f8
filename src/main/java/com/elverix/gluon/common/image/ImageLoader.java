/*
 * Static helpers that load images into ImageViews through Glide, always using the application
 * instance as Glide's context. URL loads wrap the string in UrlCacheKey, so URLs that differ only
 * in their query string share one cache entry. Every request ends with clearOnDetach, which ties
 * the request to the target view staying attached. A static initializer runs once, when the class
 * is first used, and tries to raise Glide's default HTTP timeout.
 */
package com.elverix.gluon.common.image;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.request.RequestOptions;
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
            // Reaches into the option object behind HttpGlideUrlLoader.TIMEOUT and clears the
            // final modifier on its default so it can be set to 30000 ms. Any failure is
            // swallowed, and Glide's own default then stays in force.
            Field defaultValueField = HttpGlideUrlLoader.TIMEOUT.getClass().getDeclaredField("defaultValue");
            defaultValueField.setAccessible(true);

            Field accessFlagsField = Field.class.getDeclaredField("accessFlags");
            accessFlagsField.setAccessible(true);
            accessFlagsField.setInt(defaultValueField, defaultValueField.getModifiers() & ~Modifier.FINAL);
            defaultValueField.set(HttpGlideUrlLoader.TIMEOUT, 30_000);
        } catch (Throwable ignored) {}
    }

    public static void loadResource(int res, ImageView view)
    {
        Glide.with(GluonApplication.instance).load(Integer.valueOf(res)).into(view).clearOnDetach();
    }

    public static void loadUrl(String url, ImageView view)
    {
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }

        // Center-crops the image and decodes it at 200x200 pixels. default_avatar shows both while
        // loading and when the load fails.
        RequestOptions options = RequestOptions.centerCropTransform();
        Glide.with(GluonApplication.instance).load(new UrlCacheKey(url))
                .apply(options)
                .override(200, 200)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(view).clearOnDetach();
    }

    public static void loadUrlWithFallback(String url, ImageView view)
    {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Glide.with(GluonApplication.instance)
           .load(new UrlCacheKey(url))
           .placeholder(R.drawable.ic_empty_gluon)
           .error(R.drawable.icon_pic_forbidden)
           .into(view)
           .clearOnDetach();
    }

    public static void loadUri(Uri uri, ImageView view)
    {
        if (uri == null) {
            return;
        }

        Glide.with(GluonApplication.instance)
           .load(uri)
           .placeholder(R.drawable.ic_empty_gluon)
           .error(R.drawable.icon_pic_forbidden)
           .into(view)
           .clearOnDetach();
    }

    public static void loadUrlNoPlaceholder(String url, ImageView view)
    {
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }

        // Local file: URLs are loaded as plain strings, so they skip UrlCacheKey and keep any
        // query part in their cache key. placeholder(0) means no placeholder drawable is shown.
        if (url.startsWith("file:"))
        {
            Glide.with(GluonApplication.instance)
               .load(url)
               .placeholder(0)
               .into(view)
               .clearOnDetach();
        }
        else
        {
            Glide.with(GluonApplication.instance)
               .load(new UrlCacheKey(url))
               .placeholder(0)
               .into(view)
               .clearOnDetach();
        }
    }
}
