/*
 * Creates and owns a local SQLite database with one table of ImageData.ImageORM rows, filled from
 * a JSON list in a raw resource. On first creation, and on an upgrade from schema version 9 or
 * lower, the table is created (after a drop on upgrade) and each JSON entry is stored with its
 * list position as its id. getDao hands out one cached DAO per helper instance, and close clears
 * it so the next getDao call fetches a new one. getPageNumber is a standalone utility that reads a
 * four-digit page number from a file name.
 */
package com.aldabex.viewer2.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.RawRes;

import com.aldabex.viewer2.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import static com.aldabex.viewer2.utils.LogUtils.LOGD;
import static com.aldabex.viewer2.utils.LogUtils.LOGE;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "dbm.db";
    /**
     * Raising this value makes the framework call onUpgrade with the stored version as oldVersion;
     * the table is rebuilt only when oldVersion is 9 or lower.
     */
    private static final int DATABASE_VERSION = 10;
    private static final Class<?>[] DATA_CLASSES = new Class[]{ImageData.ImageORM.class};
    private static final String TAG = "DatabaseHelper";
    private RuntimeExceptionDao<ImageData.ImageORM, Integer> mDao = null;
    private Context mContext;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        LOGD(TAG, "onCreate");
        try {
            importDatas(connectionSource);
        } catch (SQLException e) {
            LOGE(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses the JSON array into ImageORM objects and writes each one with mIndex set to its
     * position, so the first entry gets id 0 and the ids follow the JSON order. If parsing yields
     * null, for example when loadJSON returned null, nothing is inserted.
     */
    private void importData() {
        String localJSON = loadJSON(R.raw.pages);
        Gson gson = new Gson();
        Type type = new TypeToken<List<ImageData.ImageORM>>() {
        }.getType();
        List<ImageData.ImageORM> imageORMs = gson.fromJson(localJSON, type);
        if (imageORMs == null) {
            imageORMs = new ArrayList<>();
        }
        RuntimeExceptionDao<ImageData.ImageORM, Integer> dao = getDao();
        for (int i = 0; i < imageORMs.size(); i++) {
            ImageData.ImageORM imageORM = imageORMs.get(i);
            imageORM.mIndex = i;
            // createOrUpdate replaces a row with the same id, so importing twice leaves one row
            // per position rather than duplicates.
            dao.createOrUpdate(imageORM);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // A database at version 1 or below meets both branches, so the table is dropped and
        // re-imported twice, with the second pass overwriting the first.
        if (oldVersion <= 1) {
            try {
                // The true argument ignores errors from the drop, so a missing table does not
                // abort the rebuild.
                TableUtils.dropTable(connectionSource, ImageData.ImageORM.class, true);
                importDatas(connectionSource);
            } catch (SQLException e) {
                LOGE(TAG, "Can't create database", e);
                throw new RuntimeException(e);
            }
        }

        if (oldVersion <= 9) {
            try {
                TableUtils.dropTable(connectionSource, ImageData.ImageORM.class, true);
                importDatas(connectionSource);
            } catch (SQLException e) {
                LOGE(TAG, "Can't create database", e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Table creation has to come before importData, which writes through the DAO into that table.
     */
    private void importDatas(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, ImageData.ImageORM.class);
        importData();
    }

    public RuntimeExceptionDao<ImageData.ImageORM, Integer> getDao() {
        // Fetched lazily on first use and reused afterwards.
        if (mDao == null) {
            mDao = getRuntimeExceptionDao(ImageData.ImageORM.class);
        }
        return mDao;
    }

    @Override
    public void close() {
        super.close();
        // Clearing the cached DAO makes getDao fetch a fresh one if this helper is used again
        // after closing.
        mDao = null;
    }

    private String loadJSON(@RawRes int resId) {
        try {
            InputStream is = mContext.getResources().openRawResource(resId);

            // Sizes the buffer from available() and reads once; an IOException is printed and the
            // method returns null.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the text before the first dot and parses its last four characters, e.g. "page0012.jpg"
     * gives "page0012", then "0012", then 12. Returns -1 and logs the error when url is null, that
     * part is shorter than four characters, or those characters are not a number.
     */
    public static int getPageNumber(String url) {
        int pageNum = -1;
        try {
            String[] split = url.split("\\.");
            String str = split[0];
            int i = str.length();
            pageNum = Integer.valueOf(str.substring(i - 4, i));
        } catch (Exception e) {
            LOGE(TAG, "", e);
        }
        return pageNum;
    }
}
