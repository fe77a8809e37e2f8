/*
 * Shows a full-screen, swipeable preview of image URIs passed in the intent extras INTENT_PREVIEW
 * and INTENT_POSITION, with one zoomable fragment per page. Leaving a page resets its zoom. The
 * currentPosition field, kept by onPageSelected, tells the download button which URI to save. A
 * download first asks for write-storage permission, then saves the image as a timestamped PNG
 * under a predownload folder on external storage. It shows percent progress and rescans media on
 * success, and the isDownloading flag blocks a second download until the first ends.
 */
package com.elverix.gluon.feature.moments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.uc.gluon.R;
import com.elverix.framework.mediapick.internal.ui.widget.PreviewViewPager;
import com.elverix.framework.utils.statusbar.StatusBarHelper;
import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.common.g.PermissionManager;
import com.elverix.gluon.common.i.MainThreadUtil;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.util.MediaFileUtils;
import com.elverix.gluon.common.network.FileDownloader;
import com.elverix.gluon.common.widgets.ToastUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Page index last reported by onPageSelected; starts at 0.
     */
    protected int currentPosition = 0;

    /**
     * Copy of the intent list; the pager adapter gets its own copy in onCreate, and downloads read
     * this one.
     */
    List<Uri> previewUris = new ArrayList<>();
    private PreviewPagerAdapter pagerAdapter;
    private PreviewViewPager previewPager;

    private ImageView downloadButton;
    /**
     * Set when a download starts and cleared only by the success or failure callbacks; a tap in
     * between shows a toast.
     */
    boolean isDownloading = false;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        StatusBarHelper.setStatusBarColor(this, Color.BLACK, false, false);

        Intent intent = getIntent();
        // With no intent or no URIs there is nothing to show, so the activity closes at once.
        if (intent == null) {
            finish();
            return;
        }
        ArrayList<Uri> previews = intent.getParcelableArrayListExtra("INTENT_PREVIEW");
        // Defaults to the first page when no position is given.
        int position = intent.getIntExtra("INTENT_POSITION", 0);
        if (previews == null || previews.isEmpty()) {
            finish();
            return;
        } else {
            previewUris.addAll(previews);
        }

        previewPager = findViewById(R.id.pager);

        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
        previewPager.setOnPageChangeListener(this);
        previewPager.setAdapter(pagerAdapter);
        // URIs are added after setAdapter, so notifyDataSetChanged is needed for the pager to see
        // the new count.
        pagerAdapter.uris.addAll(previewUris);
        pagerAdapter.notifyDataSetChanged();

        // Jumps straight to the requested page without animation.
        previewPager.setCurrentItem(position, false);

        findViewById(R.id.preview_close).setOnClickListener(this);
        findViewById(R.id.preview_more).setOnClickListener(this);

        downloadButton = findViewById(R.id.preview_download);
        downloadButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progress_bar);
        // A max of 100 matches the percentage computed in onProgress.
        progressBar.setMax(100);
    }

    /**
     * Creates one PreviewItemFragment per URI on demand; the page count is the size of uris.
     */
    public static final class PreviewPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<Uri> uris = new ArrayList<>();
        private PreviewAdapterCallback callback = null;

        public PreviewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            return PreviewItemFragment.newInstance(uris.get(position));
        }

        @Override
        public final void destroyItem(ViewGroup object, int position, Object object2) {
            super.destroyItem(object, position, object2);
        }

        @Override
        public final int getCount() {
            return uris.size();
        }

        interface PreviewAdapterCallback {
        }
    }

    public static final class PreviewItemFragment extends Fragment {

        /**
         * The URI travels in the fragment arguments under args_item, which the framework restores
         * when it recreates the fragment.
         */
        public static PreviewItemFragment newInstance(Uri sourceUri) {
            PreviewItemFragment fragment = new PreviewItemFragment();
            Bundle args = new Bundle();
            args.putParcelable("args_item", sourceUri);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final void onAttach(Context context) {
            super.onAttach(context);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.item_preview, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Uri sourceUri = getArguments().getParcelable("args_item");
            // A missing URI leaves the page blank.
            if (sourceUri == null) {
                return;
            }
            ImageViewTouch imageView = view.findViewById(R.id.image_view);
            // FIT_TO_SCREEN scales the whole image into the view before any pinch zoom.
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            ImageLoader.loadUri(sourceUri, imageView);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        PreviewPagerAdapter pagerAdapter = (PreviewPagerAdapter) previewPager.getAdapter();
        // When the page changes, the previous page's fragment is looked up via instantiateItem,
        // which returns the existing fragment if the adapter still holds it. For example, moving
        // from page 2 to 3 resets page 2's zoom so it reappears unzoomed.
        if (currentPosition != -1 && currentPosition != position) {
            PreviewActivity.PreviewItemFragment fragment = (PreviewActivity.PreviewItemFragment) pagerAdapter.instantiateItem(previewPager, currentPosition);
            // A fragment whose view is gone has no zoom state to reset.
            if (fragment.getView() != null) {
                ImageViewTouch imageView = fragment.getView().findViewById(R.id.image_view);
                imageView.resetMatrix();
            }
        }
        currentPosition = position;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the close and more buttons just finish the activity.
        if (id == R.id.preview_close || id == R.id.preview_more) {
            finish();
        } else if (id == R.id.preview_download) {
            PermissionManager.getInstance().requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, new PermissionManager.PermissionCallback() {
                @Override
                public final void onGranted() {
                    if (isDownloading) {
                        ToastUtils.show("Downloading..");
                        return;
                    }
                    // The flag, bar visibility and zero progress are set before the download
                    // begins, so a second tap sees the flag.
                    isDownloading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    // The page index is read when permission is granted and checked against the
                    // list bounds before its URI is used.
                    int currentPosition = PreviewActivity.this.currentPosition;
                    List<Uri> uris = previewUris;
                    if (uris.size() > currentPosition && currentPosition >= 0) {
                        Uri uri = uris.get(currentPosition);
                        // The predownload folder is created on first use; the file name is the
                        // current time in milliseconds plus .png.
                        File file = new File(Environment.getExternalStorageDirectory(), "predownload");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File download = new File(file, System.currentTimeMillis() + ".png");
                        FileDownloader.download(uri.toString(), download.getAbsolutePath(), new FileDownloader.DownloadListener() {
                            @Override
                            public final void onSuccess(String url, String savePath) {
                                // The success and failure callbacks hop to the main thread before
                                // touching views and the isDownloading flag.
                                MainThreadUtil.runOnMainThread(() -> onDownloadSuccess(download));
                            }

                            private void onDownloadSuccess(File file) {
                                ToastUtils.show("Download success! please check in gallery.");
                                // Scanning the saved file makes it appear in the gallery.
                                MediaFileUtils.scanMediaFile(file.getAbsolutePath());
                                isDownloading = false;
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public final void onProgress(long currentCount, long totalCount) {
                                // Example: 512 of 2048 bytes gives 25.0, shown as 25 on the 0 to
                                // 100 bar.
                                float rate = currentCount * 100.0f / totalCount;
                                progressBar.setProgress((int) rate);
                            }

                            @Override
                            public final void onFailure(String error) {
                                MainThreadUtil.runOnMainThread(() -> onDownloadFailure());
                            }

                            private void onDownloadFailure() {
                                ToastUtils.show("Download fail!");
                                isDownloading = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public final void onDenied() {

                }
            });
        }
    }
}
