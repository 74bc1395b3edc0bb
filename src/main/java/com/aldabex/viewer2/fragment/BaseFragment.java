/*
 * Base fragment that reports a screen view to the application's analytics tracker each time it
 * resumes. Subclasses override getScreenName to change the reported name or reportScreenHit to
 * turn reporting off.
 */
package com.aldabex.viewer2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.aldabex.viewer2.DBMViewer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseFragment extends Fragment {
    protected Tracker mTracker;
    protected Activity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host application is a DBMViewer; fetching the tracker in onCreate makes it
        // available before onResume uses it.
        mTracker = ((DBMViewer) getActivity().getApplication()).getDefaultTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reportScreenHit()) {
            mTracker.setScreenName(getScreenName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
    }

    public String getScreenName() {
        // Defaults to the simple class name, e.g. PageFragment.
        return this.getClass().getSimpleName();
    }

    public boolean reportScreenHit() {
        return true;
    }
}
