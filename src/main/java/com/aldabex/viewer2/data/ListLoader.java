/*
 * Loads every stored page in ascending id order on a background thread and caches the list so a
 * restarted loader can hand it back without querying again. Each load borrows the shared helper
 * from OpenHelperManager and releases it on both the success and the error path, keeping the
 * manager's use count balanced.
 */
package com.aldabex.viewer2.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static com.aldabex.viewer2.utils.LogUtils.LOGE;

public class ListLoader extends AsyncTaskLoader<List<ImageData.ImageORM>> {

    private static final String TAG = "ListLoader";
    private List<ImageData.ImageORM> mResult;
    protected final Context mContext;

    public ListLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<ImageData.ImageORM> loadInBackground() {
        DBHelper dbHelper = OpenHelperManager.getHelper(mContext, DBHelper.class);
        RuntimeExceptionDao<ImageData.ImageORM, Integer> dao = dbHelper.getDao();
        PreparedQuery<ImageData.ImageORM> preparedQuery;
        try {
            QueryBuilder<ImageData.ImageORM, Integer> builder = dao.queryBuilder();

            // Sorting by id restores the order of the imported JSON list.
            builder.orderBy(ImageData.FIELD_ID, true);
            preparedQuery = builder.prepare();
        } catch (SQLException e) {
            LOGE(TAG, e.getMessage(), e);
            OpenHelperManager.releaseHelper();
            // A query-building failure gives an empty list rather than null, so onStartLoading
            // treats it as a result and does not reload unless content changes.
            return new ArrayList<>();
        }


        List<ImageData.ImageORM> result = dao.query(preparedQuery);
        OpenHelperManager.releaseHelper();
        return result;
    }

    @Override
    public void deliverResult(List<ImageData.ImageORM> data) {
        // Caches the result even while stopped, so onStartLoading can deliver it later.
        mResult = data;

        if (isStarted())
            super.deliverResult(mResult);
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null)
            deliverResult(mResult);

        // Queries again only when nothing is cached or a content change was flagged since the last
        // load.
        if (takeContentChanged() || mResult == null)
            forceLoad();
    }
}
