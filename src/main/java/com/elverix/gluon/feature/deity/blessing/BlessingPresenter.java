/*
 * Loads the worship record list for a BlessingListView and fills the view with it. The constructor
 * registers itself as the view's retry callback and reads deity_id from the hosting Activity's
 * intent. onCreateContent starts the first load, and reload runs it again. A successful response
 * parses each entry of religion_record with GameJsonParser, marks the records where the relative
 * date changes with header text, and hands the list to setData. An unexpected status, an empty
 * body, an empty array or a parse failure falls back to resetState, and a request error shows the
 * network error message.
 */
package com.elverix.gluon.feature.deity.blessing;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.GameJsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供奉记录 Presenter
 */
public final class BlessingPresenter extends LifecycleComponent implements BlessingListView.ViewCallback {

    BlessingListView view;

    private int deityId;
    /**
     * Relative date text of the record processed just before, used so that a date header appears
     * only where the date changes.
     */
    private String lastDateText = null;

    public BlessingPresenter(BlessingListView view) {
        this.view = view;
        view.setViewCallback(this);

        Activity activity = (Activity) view.getContext();
        Bundle b = activity.getIntent().getExtras();
        // getExtras() must return non-null here or this line throws NullPointerException; a
        // missing key gives 0.
        deityId = b.getInt("deity_id");
    }

    @Override
    public final void onCreateContent(Bundle savedInstanceState) {
        loadRecords();
    }

    @Override
    public final void onStartContent() {
    }

    @Override
    public final void onStopContent() {
    }

    @Override
    public final void onDestroyContent() {
    }

    private void loadRecords() {
        String url = ApiUrlBuilder.buildApiUrl("religion/religionrecord");
        RequestParams params = new RequestParams();
        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
        builder.params = params;
        builder.setCallback(new RequestCallback() {
            @Override
            public final void onSuccess(int statusCode, String entity, int type, Map<String, Object> headers) {
                // Only status 1 with a non-empty body is parsed; every other outcome of onSuccess
                // ends at resetState.
                if (statusCode == 1) {
                    if (!TextUtils.isEmpty(entity)) {
                        try {
                            JSONObject jsonObj = new JSONObject(entity);
                            JSONArray array = jsonObj.getJSONArray("religion_record");
                            // An empty array skips setData and ends at resetState as well.
                            if (array.length() > 0) {
                                List<BlessingData> data = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    data.add(GameJsonParser.parseBlessing(array.getJSONObject(i)));
                                }
                                List<BlessingData> mods = new ArrayList<>();
                                for (int index = 0; index < data.size(); index++) {
                                    final BlessingData record = data.get(index);
                                    // Example: timestamps whose relative dates format to A, A, B
                                    // get dateText A, "", B, so only the first record of each date
                                    // shows a header.
                                    record.content.dateText = "";
                                    String currDateText = DateUtils.formatRelativeDate(record.content.timestamp);
                                    if (lastDateText == null) {
                                        record.content.dateText = currDateText;
                                    } else {
                                        if (!lastDateText.equals(currDateText)) {
                                            record.content.dateText = currDateText;
                                        }
                                    }
                                    lastDateText = currDateText;
                                    mods.add(record);
                                }
                                view.setData(mods);
                                // The return skips the resetState call that follows, which handles
                                // only the failure paths.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                view.resetState();
            }

            @Override
            public final void onError(int statusCode, Exception error, Map<String, Object> headers) {
                view.showNetworkError();
            }
        }).build().sendOnMainThread();
    }

    @Override
    public final boolean reload() {
        loadRecords();
        // The retry always reports itself as handled; its outcome arrives later through the
        // request callback.
        return true;
    }

}
