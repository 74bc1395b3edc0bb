/*
 * Shows one page image in a zoomable view, choosing the image path for the user's language. The
 * page record travels as a JSON string in the fragment arguments, made by newInstance and decoded
 * in onCreateView. When the chosen language has no path, the default-language image is shown and a
 * FetchTask is started with the language and page id. Taps on the image go to an optional listener
 * set by the host.
 */
package com.aldabex.viewer2.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldabex.viewer2.Constants;
import com.aldabex.viewer2.R;
import com.aldabex.viewer2.data.ImageData;
import com.aldabex.viewer2.pref.MainPrefs;
import com.aldabex.viewer2.samples.zoomable.ZoomableDraweeView;
import com.aldabex.viewer2.task.FetchTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.google.gson.Gson;

import static com.aldabex.viewer2.utils.LogUtils.LOGD;

public class PageFragment extends BaseFragment {

    private static final String TAG = "PageFragment";
    private static final String ARG_IMAGE_DATA_STRING = "arg_image_data_string";
    private String mUrl;
    private ImageData.ImageORM mImageData;
    private OnImageClickListener mListener;

    public interface OnImageClickListener {
        void onImageClick(View v);
    }

    @BindView(R.id.image)
    ZoomableDraweeView mImage;

    public PageFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the page as Gson JSON because ImageORM is not a Bundle type; onCreateView reverses
     * this, so the fragment can be recreated from its arguments alone.
     */
    public static PageFragment newInstance(ImageData.ImageORM imageData) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String json = gson.toJson(imageData);
        args.putString(ARG_IMAGE_DATA_STRING, json);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.item_fragment_page, container, false);
        // Binding has to happen before mImage is used below.
        ButterKnife.bind(this, view);

        String imageDataString = getArguments().getString(ARG_IMAGE_DATA_STRING);
        LOGD(TAG, imageDataString + "");
        Gson gson = new Gson();
        mImageData = gson.fromJson(imageDataString, ImageData.ImageORM.class);

        String language = MainPrefs.getInstance(getContext()).getLanguage();

        String src = mImageData.getSrc(language);

        // Example: language "fr" with an empty mFr shows the mEn image and starts FetchTask with
        // ("fr", "3") when mIndex is 3.
        if (TextUtils.isEmpty(src)) {
            src = mImageData.getSrc(ImageData.DEFAULT_LANGUAGE);

            new FetchTask(getActivity()).execute(language, String.valueOf(mImageData.mIndex));
        }

        // Stored paths are relative; Constants.DOMAIN is prepended to form the URL Fresco loads,
        // and onResume reuses it.
        mUrl = Constants.DOMAIN + src;
        LOGD(TAG, mUrl + "");

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(mUrl)
                .build();
        mImage.setController(controller);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the view is created.
                if (mListener != null) {
                    mListener.onImageClick(v);
                }
            }
        });

        // FIT_CENTER shows the whole page scaled to fit the view, with a progress bar while the
        // image loads.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(container.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        mImage.setHierarchy(hierarchy);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a new controller for the same URL on each resume, so the image is requested again
        // when the fragment comes back to the foreground.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(mUrl)
                .build();
        mImage.setController(controller);
        LOGD(TAG, "onResume:" + mUrl);
    }
}
