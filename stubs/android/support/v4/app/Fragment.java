/*
 * Stand-in for the shrunk support library's Fragment (also known there as android.support.v4.a.h),
 * built on the platform's android.app.Fragment. The platform callbacks call the one-letter names
 * that the app's code overrides.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.a.m;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {
    /** The child fragment manager, made on first use. */
    m t;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    public void a(Activity activity) {
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        a(menuVisible);
    }

    public void a(boolean menuVisible) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        f(savedInstanceState);
    }

    public void f(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        h(savedInstanceState);
    }

    public void h(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        j(outState);
    }

    public void j(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        n();
    }

    public void n() {
    }

    @Override
    public void onResume() {
        super.onResume();
        o();
    }

    public void o() {
    }

    @Override
    public void onPause() {
        super.onPause();
        p();
    }

    public void p() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        r();
    }

    public void r() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        s();
    }

    public void s() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        u();
    }

    public void u() {
    }

    public FragmentActivity e() {
        return (FragmentActivity) getActivity();
    }

    public Resources f() {
        return getResources();
    }

    public Bundle c() {
        return getArguments();
    }

    public void b(Bundle args) {
        setArguments(args);
    }

    public String a(int resId) {
        return getString(resId);
    }

    public m h() {
        if (t == null) {
            t = new m(getChildFragmentManager());
        }
        return t;
    }

    public View m() {
        return getView();
    }

    public boolean j() {
        return isAdded();
    }

    public boolean k() {
        return isVisible();
    }

    public void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }
}
