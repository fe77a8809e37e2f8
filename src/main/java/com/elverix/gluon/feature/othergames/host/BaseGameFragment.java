package com.elverix.gluon.feature.othergames.host;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base for pages hosted by GameNavigator. Lifecycle overrides only log, tagged with hashCode so
 * separate instances can be told apart; most are final, so subclasses cannot hook those steps.
 */
public class BaseGameFragment extends Fragment {

    /**
     * The window display mode of the current page. The default is 65537.
     */
    public int containerMode = 65537;

    /**
     * Returns null instead of throwing when the fragment has no view.
     */
    protected final View findView(int resId) {
        return getView() != null ? getView().findViewById(resId) : null;
    }

    /**
     * The host object that manages the page stack.
     */
    public GameNavigator navigator;

    /**
     * Be aware of whether this Fragment is visible to the user.
     * The Fragment's initial state is false.
     */
    protected boolean visibleToUser;

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Mirrors the flag passed in, so it stays false until setUserVisibleHint is first called.
        visibleToUser = isVisibleToUser;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        Log.d("jake", hashCode() + "onAttach");
    }

    /**
     * Whether this is the first call to onResume.
     */
    protected boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("jake", hashCode() + "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        Log.d("jake", hashCode() + "onCreateView");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("jake", hashCode() + "onViewCreated");

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("jake", hashCode() + "onActivityCreated");
    }

    @Override
    public final void onStart() {
        super.onStart();

        Log.d("jake", hashCode() + "onStart");
    }

    @Override
    public final void onResume() {
        super.onResume();

        Log.d("jake", hashCode() + "onResume");

        // Cleared on the first call and never set back, so it is true only before the first onResume.
        if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        Log.d("jake", hashCode() + "onPause");
    }

    @Override
    public final void onStop() {
        super.onStop();

        Log.d("jake", hashCode() + "onStop");
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        Log.d("jake", hashCode() + "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("jake", hashCode() + "onDestroy");
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        Log.d("jake", hashCode() + "onDetach");
    }


}
