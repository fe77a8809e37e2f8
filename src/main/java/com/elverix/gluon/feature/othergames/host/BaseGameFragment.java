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
     * Returns null instead of throwing when S is null.
     */
    protected final View findView(int resId) {
        return S != null ? S.findViewById(resId) : null;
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
    public final void b(boolean isVisibleToUser) {
        super.b(isVisibleToUser);

        // Mirrors the flag passed in, so it stays false until b is first called.
        visibleToUser = isVisibleToUser;
    }

    @Override
    public final void a(Context context) {
        super.a(context);

        Log.d("jake", hashCode() + "onAttach");
    }

    /**
     * Whether this is the first call to onResume.
     */
    protected boolean firstResume = true;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        Log.d("jake", hashCode() + "onCreate");
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        Log.d("jake", hashCode() + "onCreateView");

        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        Log.d("jake", hashCode() + "onViewCreated");

        super.a(view, savedInstanceState);
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        Log.d("jake", hashCode() + "onActivityCreated");
    }

    @Override
    public final void c() {
        super.c();

        Log.d("jake", hashCode() + "onStart");
    }

    @Override
    public final void p() {
        super.p();

        Log.d("jake", hashCode() + "onResume");

        // Cleared on the first call and never set back, so it is true only before the first p.
        if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    public final void q() {
        super.q();

        Log.d("jake", hashCode() + "onPause");
    }

    @Override
    public final void e() {
        super.e();

        Log.d("jake", hashCode() + "onStop");
    }

    @Override
    public final void f() {
        super.f();

        Log.d("jake", hashCode() + "onDestroyView");
    }

    @Override
    public void r() {
        super.r();

        Log.d("jake", hashCode() + "onDestroy");
    }

    @Override
    public final void q_() {
        super.q_();

        Log.d("jake", hashCode() + "onDetach");
    }


}
