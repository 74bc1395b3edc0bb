/*
 * Defines the stored shape of one page: an integer id, a title and one image path per language, in
 * columns named by the FIELD_ constants. The language codes double as column names, so the same
 * string picks both the preference value and the field in setSrc and getSrc. ImageORM is mapped by
 * OrmLite to the ImageData table and also round-trips through Gson, which uses the Java field
 * names.
 */
package com.aldabex.viewer2.data;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

public class ImageData {

    public static final String TABLE_NAME = "ImageData";
    private static final String TAG = TABLE_NAME;
    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_EN = "en";
    public static final String FIELD_FR = "fr";
    public static final String FIELD_CN = "cn";
    public static final String FIELD_IT = "it";

    public static final String DEFAULT_LANGUAGE = FIELD_EN;
    /**
     * The four codes that getSrc and setSrc recognise; DEFAULT_LANGUAGE is the one used as a
     * fallback when a page lacks a path.
     */
    public static final String[] SUPPORTED_LANGUAGE = new String[]{FIELD_EN, FIELD_CN, FIELD_FR, FIELD_IT};

    @DatabaseTable(tableName = ImageData.TABLE_NAME)
    public static class ImageORM {
        /**
         * Primary key; DBHelper sets it to the page's position in the imported JSON list, starting
         * at 0.
         */
        @DatabaseField(id = true, canBeNull = false, columnName = FIELD_ID)
        public int mIndex;
        @DatabaseField(columnName = FIELD_TITLE)
        public String mTitle;
        @DatabaseField(columnName = FIELD_EN)
        public String mEn;
        @DatabaseField(columnName = FIELD_FR)
        public String mFr;
        @DatabaseField(columnName = FIELD_CN)
        public String mCn;
        @DatabaseField(columnName = FIELD_IT)
        public String mIt;

        /**
         * Any code other than the four known ones is ignored and no field changes.
         */
        public void setSrc(String language, String src) {
            if (FIELD_EN.equals(language)) {
                mEn = src;
            } else if (FIELD_CN.equals(language)) {
                mCn = src;
            } else if (FIELD_FR.equals(language)) {
                mFr = src;
            } else if (FIELD_IT.equals(language)) {
                mIt = src;
            }
        }

        /**
         * Returns null for an unknown or null language as well as for an unset path, so callers
         * see null in both cases.
         */
        public String getSrc(String language) {
            if (FIELD_EN.equals(language)) {
                return mEn;
            } else if (FIELD_CN.equals(language)) {
                return mCn;
            } else if (FIELD_FR.equals(language)) {
                return mFr;
            } else if (FIELD_IT.equals(language)) {
                return mIt;
            } else {
                return null;
            }
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * Keys are the Java field names, matching the names Gson writes in toString; the id is not
         * included.
         */
        public Map<String, String> toMap() {
            Map<String, String> maps = new HashMap<>();
            maps.put("mTitle", mTitle);
            maps.put("mEn", mEn);
            maps.put("mFr", mFr);
            maps.put("mCn", mCn);
            maps.put("mIt", mIt);
            return maps;
        }
    }


}
