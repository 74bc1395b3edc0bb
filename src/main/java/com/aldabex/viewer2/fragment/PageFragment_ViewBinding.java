/*
 * Binds PageFragment's mImage to the view with id image and clears it again on unbind; a missing
 * view or one of the wrong type fails at bind time.
 */
package com.aldabex.viewer2.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldabex.viewer2.R;
import com.aldabex.viewer2.samples.zoomable.ZoomableDraweeView;

public class PageFragment_ViewBinding implements Unbinder {
  private PageFragment target;

  @UiThread
  public PageFragment_ViewBinding(PageFragment target, View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ZoomableDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PageFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
  }
}
