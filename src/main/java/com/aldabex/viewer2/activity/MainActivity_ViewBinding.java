/*
 * View binding for MainActivity. The constructor looks up the toolbar, drawer layout and
 * navigation view in the window's decor view, or in a given root. It assigns them to the
 * activity's fields and fails if any view is missing or of the wrong type. unbind clears those
 * fields and the stored target, so a second call throws.
 */
package com.aldabex.viewer2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aldabex.viewer2.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNaviView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNaviView'", NavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // The target is nulled right after this check, so a repeated unbind call is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mDrawerLayout = null;
    target.mNaviView = null;
  }
}
