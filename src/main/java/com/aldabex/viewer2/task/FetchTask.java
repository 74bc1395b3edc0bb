/*
 * Scrapes one comic page for its balloon image and publishes that image's source to the shared
 * Firebase "pages" node. The URL is built from the language and an optional page, and the first
 * image under the balloonsimg element gives the source and its page index. The local ORMLite table
 * is only read here, to skip a source already stored for that language. The network call blocks,
 * so the work runs in doInBackground, and the Boolean result only reaches onPostExecute for
 * logging.
 */
package com.aldabex.viewer2.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.aldabex.viewer2.Constants;
import com.aldabex.viewer2.data.DBHelper;
import com.aldabex.viewer2.data.ImageData;
import com.aldabex.viewer2.utils.LogUtils;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FetchTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "FetchTask";

    private final Context mContext;

    public FetchTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPostExecute(final Boolean task) {
        // Runs on the main thread once doInBackground returns; true means an update was sent to
        // Firebase.
        LogUtils.LOGD(TAG, "task:" + task);
        if (!task) {
        }
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        // The language is required, so an empty argument list ends the task before any network
        // work.
        if (params.length < 1) {
            LogUtils.LOGW(TAG, TAG, new IllegalArgumentException("params.length must >= 1"));
            return false;
        }
        String language = params[0];

        String url;
        // A second argument selects a numbered page, for example "en", "12" gives DOMAIN +
        // "/en/page-12.html"; without it the latest page of that language is fetched.
        if (params.length > 1) {
            String page = params[1];
            url = Constants.DOMAIN + "/" + language + "/page-" + page + ".html";
        } else {
            url = Constants.DOMAIN + "/" + language + "/latest.html";
        }
        LogUtils.LOGD(TAG, "task start:" + url);

        // http://www.dragonball-multiverse.com/en/latest.html
        Document doc;
        try {
            // Any connection or HTTP failure surfaces as IOException and ends the task with false.
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            LogUtils.LOGW(TAG, "", e);
            return false;
        }

        // Only the first matching image is used; a page layout without it yields null and the task
        // stops.
        Element img = doc.select("#balloonsimg img").first();
        if (img == null) {
            LogUtils.LOGW(TAG, "#balloonsimg img == null");
            return false;
        }
        String src = img.attr("src");
        LogUtils.LOGD(TAG, "" + src);
        if (TextUtils.isEmpty(src)) {
            LogUtils.LOGW(TAG, "#balloonsimg img src isEmpty");
            return false;
        }

        // The index derived from the source becomes the row id and the Firebase key, so a negative
        // value is rejected before either is touched.
        int index = DBHelper.getPageNumber(src);
        if (index < 0) {
            LogUtils.LOGW(TAG, "DBHelper.getPageNumber error", new IllegalArgumentException(src));
            return false;
        }

        // getHelper and releaseHelper are reference counted, so each path past this line releases
        // the helper exactly once: the query-error branch and right after the lookup.
        RuntimeExceptionDao<ImageData.ImageORM, Integer> dao = OpenHelperManager.getHelper(mContext, DBHelper.class).getDao();
        PreparedQuery<ImageData.ImageORM> query;
        try {
            QueryBuilder<ImageData.ImageORM, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("id", index);
            queryBuilder.orderBy("id", false);
            query = queryBuilder.prepare();
        } catch (SQLException e) {
            LogUtils.LOGW(TAG, e.getMessage(), e);
            OpenHelperManager.releaseHelper();
            return false;
        }
        // queryForFirst returns null when no row has this id, which is the new-page case below.
        ImageData.ImageORM data = dao.queryForFirst(query);
        OpenHelperManager.releaseHelper();
        // A new page gets its index as its title, for example 42 becomes "42".
        if (data == null) {
            data = new ImageData.ImageORM();
            data.mIndex = index;
            data.mTitle = String.valueOf(index);
        } else if (src.equals(data.getSrc(language))) {
            LogUtils.LOGW(TAG, "has fetched");
            return false;
        }
        // Only this language's source is replaced; other languages already stored in the row are
        // kept.
        data.setSrc(language, src);
        LogUtils.LOGD(TAG, "item:" + data.toString());

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> listValues = new HashMap<>();
        // Keyed by index, so updateChildren replaces only that page, for example pages/42, and
        // leaves other pages as they are.
        listValues.put(String.valueOf(data.mIndex), data.toMap());
        // The write is asynchronous; true is returned without waiting for the server to confirm
        // it.
        mDatabase.child("pages").updateChildren(listValues);
        return true;
    }
}
