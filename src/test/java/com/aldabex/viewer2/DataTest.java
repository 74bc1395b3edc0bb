/*
 * Checks the page table behind ListLoader: a new install creates dbm.db and fills it from bundled
 * JSON, rows come back ordered by index, upgrades from version 9 or lower rebuild the table, and
 * page numbers are parsed from image paths.
 */
package com.aldabex.viewer2;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.aldabex.viewer2.data.DBHelper;
import com.aldabex.viewer2.data.ImageData.ImageORM;
import com.aldabex.viewer2.data.ListLoader;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBHelper helper = OpenHelperManager.getHelper(app, DBHelper.class);

    private void addPage(int index) {
        ImageORM page = new ImageORM();
        page.mIndex = index;
        page.mTitle = String.valueOf(index);
        helper.getDao().createOrUpdate(page);
    }

    /**
     * Indexes in ListLoader order joined by spaces, e.g. "0 1 2 3 5 10".
     */
    private String ids() {
        StringBuilder ids = new StringBuilder();
        for (ImageORM page : new ListLoader(app).loadInBackground()) {
            ids.append(page.mIndex).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void newInstallFillsTheTableFromTheBundledJsonAndLoadsItById() {
        List<ImageORM> pages = new ListLoader(app).loadInBackground();
        assertTrue(app.getDatabasePath("dbm.db").exists());
        assertEquals(4, pages.size());
        assertEquals("3", pages.get(3).mTitle);
        assertEquals("/en/pages/0003.png", pages.get(3).getSrc("en"));
        // A language with no source gives an empty string, not null.
        assertEquals("", pages.get(3).getSrc("fr"));

        addPage(10);
        addPage(5);
        // 10 was added before 5, so the order comes from the loader, not from insertion.
        assertEquals("0 1 2 3 5 10", ids());
    }

    @Test
    public void upgradeFromNineOrLowerRebuildsTheTableAndFromTenKeepsIt() {
        SQLiteDatabase db = helper.getWritableDatabase();
        addPage(7);
        // Upgrading from 10 keeps the rows, so 7 survives.
        helper.onUpgrade(db, helper.getConnectionSource(), 10, 11);
        assertEquals("0 1 2 3 7", ids());
        // From 9 the table is rebuilt from the bundled JSON, dropping 7.
        helper.onUpgrade(db, helper.getConnectionSource(), 9, 10);
        assertEquals("0 1 2 3", ids());
        addPage(7);
        helper.onUpgrade(db, helper.getConnectionSource(), 1, 10);
        assertEquals("0 1 2 3", ids());
    }

    @Test
    public void pageNumberIsTheFourDigitsBeforeTheFirstDotElseMinusOne() {
        assertEquals(42, DBHelper.getPageNumber("/en/pages/0042.png"));
        assertEquals(-1, DBHelper.getPageNumber(null));
        // Fewer than four characters stand before the dot.
        assertEquals(-1, DBHelper.getPageNumber("/a.png"));
        assertEquals(-1, DBHelper.getPageNumber("/en/pages/cover.png"));
        // The first dot follows "www", and the four characters before it, "/www", are not digits.
        assertEquals(-1, DBHelper.getPageNumber("http://www.site.com/0042.png"));
    }
}
