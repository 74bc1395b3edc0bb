/*
 * Connects ViewerFragment's pager and ad fields to views in the inflated layout and clears them
 * again. The constructor, reached through ButterKnife.bind, looks up each id and fails if a view
 * is missing or has another type; unbind nulls the fields and throws when called a second time.
 */
package com.aldabex.viewer2.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldabex.viewer2.R;
import com.google.android.gms.ads.AdView;

public class ViewerFragment_ViewBinding implements Unbinder {
  private ViewerFragment target;

  @UiThread
  public ViewerFragment_ViewBinding(ViewerFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'mAdView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mAdView = null;
  }
}
