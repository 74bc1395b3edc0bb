/*
 * Shows a list of images as swipeable pages, loaded through a LoaderManager loader and loaded
 * again whenever a GetNewEvent arrives on the main thread. onCreateView binds the pager to an
 * adapter over the still empty list and sets up the banner ad, and onViewCreated starts the load.
 * onLoadFinished then builds a new adapter over the loaded list, restores the last viewed page and
 * destroys the loader so that the next load starts fresh. The mImages list is shared by the
 * adapter, the title, the jump-to-page dialog and the page navigation methods, while the page
 * index and the last ad-open time are kept in MainPrefs.
 */
package com.aldabex.viewer2.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.aldabex.viewer2.R;
import com.aldabex.viewer2.data.ImageData.ImageORM;
import com.aldabex.viewer2.data.ListLoader;
import com.aldabex.viewer2.event.GetNewEvent;
import com.aldabex.viewer2.pref.MainPrefs;
import com.aldabex.viewer2.utils.GAUtils;
import com.aldabex.viewer2.utils.LogUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves both as the loader callback for the image list and as the click listener given to every
 * page, so a tap on an image calls nextPage.
 */
public class ViewerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<ImageORM>>,
        PageFragment.OnImageClickListener{

    private static final String TAG = "ViewerFragment";

    /**
     * load checks for a loader under this id and onLoadFinished destroys it, which lets a later
     * load create it again.
     */
    public static final int LOADER_ID = 0;

    @BindView(R.id.pager) ViewPager mViewPager;
    @BindView(R.id.ad_view) AdView mAdView;
    private ShowcaseView mCaseView;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Starts empty, so the adapter built in onCreateView reports zero pages until the first load
     * finishes; onLoadFinished replaces this reference.
     */
    private List<ImageORM> mImages = new ArrayList<>();

    public static ViewerFragment getInstance(Bundle args) {
        ViewerFragment viewerFragment = new ViewerFragment();
        viewerFragment.setArguments(args);
        viewerFragment.setHasOptionsMenu(true);
        return viewerFragment;
    }

    @Override
    public boolean reportScreenHit() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistering first leaves a single registration if onCreate runs again on the same
        // instance, since EventBus rejects registering a subscriber twice; onDestroy removes it.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewer, container, false);
        ButterKnife.bind(this, view);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(),
                mImages, this);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // rebuilt while swiping back and forth.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The saved index is what onLoadFinished uses to reopen the same page after the
                // next load.
                setTitle(position);
                MainPrefs.getInstance(getContext()).setLastViewdIndex(position);
            }
        });

        // ads
        if (!hasClickAd()) {
            // A banner is requested only when no ad was opened in the last 12 hours, as hasClickAd
            // decides.
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("YOUR_TEST_DEVICE_ID");
            AdRequest adRequest = builder.build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // Opening an ad tears down and hides the banner and stores the time, which
                    // makes hasClickAd return true for the next 12 hours, so later views skip the
                    // request.
                    mAdView.destroy();
                    mAdView.setVisibility(View.GONE);
                    MainPrefs.getInstance(getContext()).setAdClickTime(System.currentTimeMillis());
                }
            });
        } else {
            mAdView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * True while less than 12 hours (43,200,000 ms) have passed since the stored ad-open time;
     * with the stored default of 0 the difference is the whole current epoch time, so the result
     * is false and ads load.
     */
    private boolean hasClickAd() {
        long ms12 = 12 * 60 * 60 * 1000;
        return System.currentTimeMillis() - MainPrefs.getInstance(getContext()).getAdClickTime() < ms12;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Builds a one-time tip, with its texts taken from string resources, aimed at the point
        // from getViewPoint; singleShot(1) lets the library skip it once it has been shown under
        // that id.
        PointTarget viewPoint = new PointTarget(getViewPoint());
        mCaseView = new ShowcaseView.Builder(mActivity)
                .withNewStyleShowcase()
                .setTarget(viewPoint)
                .setContentTitle(getString(R.string.tips))
                .setContentText(getString(R.string.tips_volume_flip))
                .setStyle(R.style.ShowcaseTheme)
                .replaceEndButton(R.layout.showcase_button)
                .hideOnTouchOutside()
                .singleShot(1) // Show once
                .build();
    }

    /**
     * Does nothing when the tip was never built or is already hidden; page turns and onDestroy
     * call it.
     */
    private void hideCaseView() {
        if (mCaseView != null && mCaseView.isShowing()) {
            mCaseView.hide();
        }
    }

    /**
     * Returns the right edge of the screen at two fifths of its height, with integer math; for
     * example, a 1080x1920 display gives (1080, 768).
     */
    private Point getViewPoint() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return new Point(size.x, size.y * 2 / 5);
    }

    /**
     * Starts the loader only when none exists under LOADER_ID, so calls made while a load is
     * running are ignored; because onLoadFinished destroys the loader, a later GetNewEvent
     * triggers a fresh load.
     */
    private void load() {
        LogUtils.LOGD(TAG, "load");
        LoaderManager lm = getLoaderManager();
        Bundle arg = new Bundle();
        Loader<ImageORM> result = lm.getLoader(LOADER_ID);
        if (result == null) {
            lm.initLoader(LOADER_ID, arg, this);
        }
    }

    /**
     * Joins the current image's title and the last image's title with a slash, e.g. position 0 of
     * titles a, b, c gives "a/c"; it needs a non-empty list and a position inside it.
     */
    private void setTitle(int position) {
        String title = mImages.get(position).mTitle + "/"
                + mImages.get(mImages.size() - 1).mTitle;
        getActivity().setTitle(title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.viewer, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled item also sends an analytics event named after its menu id; any other id
        // goes to the superclass.
        if (id == R.id.action_to) {
            showToList();
            GAUtils.sendPageMenuItemClickEvent(mTracker, "action_to");
            return true;
        } else if (id == R.id.action_first) {
            mViewPager.setCurrentItem(0);
            GAUtils.sendPageMenuItemClickEvent(mTracker, "action_first");
            return true;
        } else if (id == R.id.action_last) {
            mViewPager.setCurrentItem(mImages.size() - 1);
            GAUtils.sendPageMenuItemClickEvent(mTracker, "action_last");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds every image title in mImages order, so the tapped row's position is also the pager
     * index to jump to.
     */
    private void showToList() {
        Context context = getContext();
        final MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(context);
        for (ImageORM image : mImages) {
            adapter.add(new MaterialSimpleListItem.Builder(context)
                    .content(image.mTitle)
                    .backgroundColor(Color.WHITE)
                    .build());
        }

        MaterialDialog dialog =  new MaterialDialog.Builder(context)
                .title(R.string.to_page)
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        mViewPager.setCurrentItem(position);
                        dialog.dismiss();
                    }
                })
                .build();

        // Scrolls the list so that the row for the current page is in view when the dialog opens.
        int position = mViewPager.getCurrentItem();
        LogUtils.LOGD(TAG, "setSelection:" + position);
        dialog.getListView().setSelection(position);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the tip, stops receiving GetNewEvent and releases the banner.
        hideCaseView();
        EventBus.getDefault().unregister(this);
        mAdView.destroy();
    }

    /**
     * Delivered on the main thread, because load works with the LoaderManager and its result
     * updates the pager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetNewEvent event) {
        LogUtils.LOGD(TAG, "event GetNewEvent");
        load();
    }

    /**
     * Builds one PageFragment per image on demand; FragmentStatePagerAdapter keeps only saved
     * state for pages that leave the offscreen window.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private List<ImageORM> mImages;
        private PageFragment.OnImageClickListener mListener;

        public SectionsPagerAdapter(FragmentManager fm, List<ImageORM> images, PageFragment.OnImageClickListener listener) {
            super(fm);
            // Keeps the same list object the fragment passed in, so both refer to one list until
            // either reference is replaced.
            this.mImages = images;
            this.mListener = listener;
        }

        @Override
        public Fragment getItem(int position) {
            PageFragment fragment = PageFragment.newInstance(mImages.get(position));
            fragment.setOnImageClickListener(mListener);
            return fragment;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        /**
         * Only swaps the list reference; the pager sees a new count after notifyDataSetChanged.
         */
        public void setData(List<ImageORM> images) {
            this.mImages = images;
        }

    }

    @Override
    public void onLoaderReset(Loader<List<ImageORM>> loader) {

    }

    @Override
    public Loader<List<ImageORM>> onCreateLoader(int i, Bundle bundle) {
        return new ListLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader<List<ImageORM>> loader, List<ImageORM> images) {
        // A null result leaves the current pages and the loader as they are.
        if (images == null) {
            return;
        }
        LogUtils.LOGD(TAG, "onLoadFinished:" + images.size());
        mImages = images;

        // A fresh adapter is bound to the new list, with the child manager used in onCreateView,
        // which also restores the pager's pages when the viewer comes back from the back stack.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(),
                mImages, this);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        mSectionsPagerAdapter.notifyDataSetChanged();

        // Restores the saved page only if it still exists, e.g. a saved index of 5 with 3 images
        // leaves the pager on page 0 and the title unchanged.
        int lastViewd = MainPrefs.getInstance(getContext()).getLastViewdIndex();
        if (lastViewd < mImages.size()) {
            mViewPager.setCurrentItem(lastViewd);
            setTitle(lastViewd);
        }

        // Without this, load would find the finished loader and do nothing on the next
        // GetNewEvent.
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public void onImageClick(View view) {
        nextPage();
    }

    /**
     * Stops on the last page; with an empty list size minus one is -1, so the check returns there
     * too, and only a real page turn hides the tip.
     */
    public void nextPage() {
        int n = mViewPager.getCurrentItem();
        if (n >= mImages.size() - 1) {
            LogUtils.LOGD(TAG, "last page already");
            return;
        }
        mViewPager.setCurrentItem(n + 1, true);
        hideCaseView();
    }

    /**
     * Stops at page 0; otherwise it scrolls back one page with animation and hides the tip.
     */
    public void previousPage() {
        int n = mViewPager.getCurrentItem();
        if (n <= 0) {
            LogUtils.LOGD(TAG, "first page already");
            return;
        }
        mViewPager.setCurrentItem(n - 1, true);
        hideCaseView();
    }
}
