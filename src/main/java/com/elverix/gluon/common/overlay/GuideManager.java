/*
 * Keeps the ordered queue of guide overlays and the list of guide scenes already passed, stored
 * per user id in shared preferences. Only the head of the queue is live: events go to it, and
 * advance dismisses it, records its tag as a passed scene and shows the next step. Scene data is
 * loaded lazily by hasScene or isEnded, and recordScene saves nothing until that load has
 * succeeded.
 */
package com.elverix.gluon.common.overlay;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.SharedPrefsFactory;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class GuideManager
{
    public final static GuideManager instance = new GuideManager();

    public static GuideManager getInstance()
    {
        return instance;
    }

    /**
     * Index 0 holds the current step, and the constructor seeds the list with a KeyedGuide
     * placeholder.
     */
    public List<GuideOverlay> steps = new CopyOnWriteArrayList<>();
    public JSONArray sceneJson;
    public List<String> sceneIds = new ArrayList<>();

    public GuideManager()
    {
        steps.add(new KeyedGuide(""));
    }

    public final void addStep(GuideOverlay guide)
    {
        steps.add(guide);
    }

    public final void insertStep(GuideOverlay guide)
    {
        // Puts the step right after the current head, so it runs next. This needs at least one
        // element in the list, which the constructor and advance provide.
        steps.add(1, guide);
    }

    public final boolean hasScene(String scene)
    {
        loadScenes();
        return sceneIds.indexOf(scene) != -1;
    }

    public final boolean isEnded()
    {
        loadScenes();

        // When nothing has been recorded, the start id is assumed, so a fresh user is never
        // reported as ended.
        String lastScene = sceneIds.isEmpty() ? "ALI_START_SCENE_ID" : sceneIds.get(sceneIds.size() - 1);
        return TextUtils.equals(lastScene, "ALI_END_SCENE_ID");
    }

    public final void dispatchEvent(GuideEvent event)
    {
        if (steps.isEmpty()) {
            return;
        }

        steps.get(0).onGuideEvent(event);
    }

    public final void advance()
    {
        if (steps.isEmpty()) {
            return;
        }

        GuideOverlay removed = steps.remove(0);
        removed.dismiss();

        if (!TextUtils.isEmpty(removed.tag)) {
            recordScene(removed.tag);
        }

        if (!steps.isEmpty()) {
            steps.get(0).show();
        } else {
            // When the queue runs out, a new empty KeyedGuide is appended but not shown.
            addStep(new KeyedGuide()); // 补一个空引导，保持列表非空
        }
    }


    private void loadScenes()
    {
        // Scenes load at most once. A failed parse leaves sceneJson null, so the next call
        // retries, and recordScene does nothing until then.
        if (sceneJson != null) {
            return;
        }

        SharedPreferences prefs = SharedPrefsFactory.getSharedPreferences(GluonApplication.instance, "FILE_NAME_GUIDE");
        String indexStr = prefs.getString("KEY_GUIDE_INDEX" + UserManager.getInstance().getUserId(), "");
        if (TextUtils.isEmpty(indexStr)) {
            sceneJson = new JSONArray();
            return;
        }

        try {
            sceneJson = new JSONArray(indexStr);
            for (int i = 0; i < sceneJson.length(); i++) {
                sceneIds.add(sceneJson.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void recordScene(String tag)
    {
        if (sceneJson == null) {
            return;
        }

        sceneJson.put(tag);
        sceneIds.add(tag);

        SharedPreferences prefs = SharedPrefsFactory.getSharedPreferences(GluonApplication.instance, "FILE_NAME_GUIDE");
        prefs.edit().putString("KEY_GUIDE_INDEX" + UserManager.getInstance().getUserId(), sceneJson.toString()).apply();
    }
}
