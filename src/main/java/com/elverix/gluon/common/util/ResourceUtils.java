/*
 * Reads colors, dimensions and asset text through app resources; color and dimension lookups go
 * through the global application instance, while asset reading uses the given context.
 */
package com.elverix.gluon.common.util;

import android.content.Context;

import com.elverix.gluon.base.GluonApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class ResourceUtils {
    public static int getColorById(int resId) {
        return GluonApplication.instance.getResources().getColor(resId);
    }

    public static float getDimensionById(int resId) {
        return GluonApplication.instance.getResources().getDimension(resId);
    }

    /**
     * Concatenates lines with their line breaks removed; an empty asset gives "", while a missing
     * asset or read error returns null.
     */
    public static String readAssetText(Context context, String fileName) {
        String result = "";
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
                BufferedReader bufReader = new BufferedReader(inputReader)) {
                String line="";
                while((line = bufReader.readLine()) != null)
                    result += line;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
