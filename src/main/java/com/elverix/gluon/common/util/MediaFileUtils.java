/*
 * Media file helpers: saving a bitmap as PNG, checking image extensions, showing saved files to
 * the system gallery, and zipping a file or directory tree. Both gallery helpers pass their work
 * to MainThreadUtil.runOrPost and then notify the media scanner twice, by broadcast and through
 * MediaScannerConnection. addImageToGallery also adds the image to MediaStore first. zipDirectory
 * opens the archive and fills it through the recursive addToZip.
 */
package com.elverix.gluon.common.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.i.MainThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MediaFileUtils {
    /**
     * Quality 100 is ignored for lossless PNG; the result only reflects whether an exception was
     * thrown.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on both paths, and a close error is only printed.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Matches .jpg, .gif and .png only, ignoring case; ".jpeg" or ".webp" return false.
        if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".gif") || path.toLowerCase().endsWith(".png")) {
            return true;
        }
        return false;
    }

    public static void addImageToGallery(String path) {
        MainThreadUtil.runOrPost(() -> insertImageToMediaStore(path));
    }

    private static void insertImageToMediaStore(String path) {
        File file = new File(path);
        try {
            // Adds the image to MediaStore titled with the file name; a FileNotFoundException is
            // printed, and the scanner is still notified below.
            MediaStore.Images.Media.insertImage(GluonApplication.instance.getContentResolver(), file.getAbsolutePath(), file.getName(), (String) null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Uri fromFile = Uri.fromFile(file);
        // A broadcast and a direct scan request both ask the system to index the same path.
        GluonApplication.instance.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fromFile));
        MediaScannerConnection.scanFile(GluonApplication.instance, new String[]{file.getAbsolutePath()}, (String[]) null, (MediaScannerConnection.OnScanCompletedListener) null);
    }

    public static void scanMediaFile(String path) {
        MainThreadUtil.runOrPost(() -> notifyMediaScanner(path));
    }

    private static void notifyMediaScanner(String path) {
        File file = new File(path);
        Uri fromFile = Uri.fromFile(file);
        GluonApplication.instance.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fromFile));
        MediaScannerConnection.scanFile(GluonApplication.instance, new String[]{file.getAbsolutePath()}, (String[]) null, (MediaScannerConnection.OnScanCompletedListener) null);
    }

    public static void zipDirectory(String sourcePath, String zipPath) throws IOException {
        // The output file is created or truncated before any input is read; the finally block
        // closes it even when zipping stops midway, leaving a partial archive.
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            File file = new File(sourcePath);
            // The parent folder is the starting base, so the source's own name is the first path
            // looked up.
            addToZip(file.getParent() + File.separator, file.getName(), zipOutputStream);
            zipOutputStream.finish();
        } finally {
            zipOutputStream.close();
        }
    }

    private static void addToZip(String parentPath, String name, ZipOutputStream zipOutputStream) throws IOException {
        if (zipOutputStream != null) {
            // Entry names carry only each file's own name and no folders, e.g. /a/b/c/x.txt inside
            // source /a/b is stored as "x.txt".
            File file = new File(parentPath + name);
            if (file.isFile()) {
                ZipEntry zipEntry = new ZipEntry(name);
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    zipOutputStream.putNextEntry(zipEntry);
                    // Copies the file into the open entry in 4 KB reads until end of stream, and
                    // then closes the entry.
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (read != -1) {
                            zipOutputStream.write(buffer, 0, read);
                        } else {
                            zipOutputStream.closeEntry();
                            return;
                        }
                    }
                } finally {
                    fileInputStream.close();
                }
            } else {
                String[] list = file.list();
                // An empty directory still gets an entry, its name plus a separator, so it appears
                // in the archive.
                if (list.length <= 0) {
                    zipOutputStream.putNextEntry(new ZipEntry(name + File.separator));
                    zipOutputStream.closeEntry();
                }
                for (int i = 0; i < list.length; i++) {
                    // Recurses into each child, with this directory's path as the new base.
                    addToZip(parentPath + name + "/", list[i], zipOutputStream);
                }
            }
        }
    }
}
