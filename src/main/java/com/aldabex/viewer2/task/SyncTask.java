/*
 * Mirrors the Firebase "pages" node into the local ORMLite table. It reads the highest local id,
 * then attaches a value listener to the pages whose keys start at that id. Each delivered child is
 * upserted into the table; any created or changed row posts a GetNewEvent on the EventBus, and a
 * new row also shows a notification. The listener runs on later callbacks, so doInBackground
 * returns true as soon as it is attached.
 */
package com.aldabex.viewer2.task;

import android.content.Context;
import android.os.AsyncTask;

import com.aldabex.viewer2.R;
import com.aldabex.viewer2.data.DBHelper;
import com.aldabex.viewer2.data.ImageData;
import com.aldabex.viewer2.event.GetNewEvent;
import com.aldabex.viewer2.utils.LogUtils;
import com.aldabex.viewer2.utils.NotificationUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;

public class SyncTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SyncTask";

    private final Context mContext;

    public SyncTask(Context context) {
        mContext = context;
    }

    private boolean runSync() {
        LogUtils.LOGD(TAG, "task start:");
        RuntimeExceptionDao<ImageData.ImageORM, Integer> dao = OpenHelperManager.getHelper(mContext, DBHelper.class).getDao();

        // Stays 0 when the table is empty (queryForFirst gives null and reading mIndex throws) or
        // the query fails, so the listener then covers every page.
        int maxIndex = 0;
        try {
            QueryBuilder<ImageData.ImageORM, Integer> queryBuilder = dao.queryBuilder();
            // Descending id order makes the first row the highest page stored.
            queryBuilder.orderBy("id", false);
            PreparedQuery<ImageData.ImageORM> query = queryBuilder.prepare();
            maxIndex = dao.queryForFirst(query).mIndex;
        } catch (SQLException | NullPointerException e) {
            LogUtils.LOGW(TAG, e.getMessage(), e);
        }

        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference = mFirebaseDatabase.getReference();

        // startAt is inclusive, so the newest local page is delivered again, for example local max
        // 120 listens from key "120" on; the listener fires with the current data and again
        // whenever that range changes.
        mDatabaseReference.child("pages").orderByKey().startAt(String.valueOf(maxIndex))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int update = 0, create = 0;
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            try {
                                ImageData.ImageORM post = postSnapshot.getValue(ImageData.ImageORM.class);
                                // The page number lives only in the key, not in the value, so it
                                // is copied into mIndex to form the row id; a non-numeric key
                                // throws and is caught for this child alone.
                                post.mIndex = Integer.valueOf(postSnapshot.getKey());
                                LogUtils.LOGD(TAG, "" + post);
                                Dao.CreateOrUpdateStatus status = dao.createOrUpdate(post);
                                // update counts rows created or changed and create counts only new
                                // ones, for example 2 new pages and 1 changed page give update 3
                                // and create 2, so both the event and the notification fire.
                                update += status.isCreated() || status.isUpdated() ? 1 : 0;
                                create += status.isCreated() ? 1 : 0;
                            } catch (Exception err) {
                                LogUtils.LOGW(TAG, err.getMessage(), err);
                            }
                        }
                        if (update > 0) {
                            EventBus.getDefault().post(new GetNewEvent());
                        }
                        if (create > 0) {
                            NotificationUtil.send(mContext, mContext.getString(R.string.new_page));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Fires when the read is refused or fails on the server; no rows are
                        // written then.
                        LogUtils.LOGW(TAG, "getUser:onCancelled", databaseError.toException());
                    }
                });
        return true;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        return runSync();
    }
}
