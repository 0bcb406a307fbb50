/*
 * Exercises PackageInfoDao on the pinfo table: saving, updating by package name, reading every
 * row, reading the top rows by label, and saving a list in the background. An empty table gives
 * null rather than an empty list.
 */
package com.mintegral.msdk.base.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mintegral.msdk.base.entity.PackageInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoDaoTest {
    private PackageInfoDao dao;

    @Before
    public void setUp() {
        dao = PackageInfoDao.getInstance(new DatabaseManager(RuntimeEnvironment.getApplication()));
        // Clears the table so each test starts empty; the test shares the DAO's package and can
        // call its protected getter.
        dao.getWritableDatabase().delete("pinfo", null, null);
    }

    private static PackageInfo packageInfo(String name, int label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.setPackageName(name);
        packageInfo.setLabel(label);
        // Ties the time to the label, so label 7 gives 1007.
        packageInfo.setModifyTime(1000L + label);
        packageInfo.setPkgSource("store");
        return packageInfo;
    }

    @Test
    public void savesUpdatesAndReadsPackages() {
        assertNull(dao.getAll());
        // A null item saves nothing and returns 0; the test then expects 1 and 2 for the two new
        // packages.
        assertEquals(0, dao.saveOrUpdate(null));
        assertEquals(1, dao.saveOrUpdate(packageInfo("a.game", 1)));
        assertEquals(2, dao.saveOrUpdate(packageInfo("b.game", 2)));
        // Saving a.game again updates its row instead of adding one, so getAll still returns two
        // rows.
        assertEquals(1, dao.saveOrUpdate(packageInfo("a.game", 7)));

        List<PackageInfo> all = dao.getAll();
        assertEquals(2, all.size());
        assertEquals("a.game", all.get(0).getPackageName());
        assertEquals(7, all.get(0).getLabel());
        assertEquals(1007L, all.get(0).getModifyTime());
        assertEquals("store", all.get(0).getPkgSource());
        assertEquals("b.game", all.get(1).getPackageName());
    }

    @Test
    public void topByLabelSkipsLabelZeroAndOrdersHighestFirst() {
        // Asking for top rows from an empty table also gives null.
        assertNull(dao.getTopByLabel(1));
        dao.saveOrUpdate(packageInfo("a.game", 5));
        dao.saveOrUpdate(packageInfo("b.game", 0));
        dao.saveOrUpdate(packageInfo("c.game", 3));

        List<PackageInfo> top = dao.getTopByLabel(1);
        assertEquals(1, top.size());
        assertEquals("a.game", top.get(0).getPackageName());
        // A limit of 5 still returns only a.game and c.game, highest label first, because b.game
        // has label 0.
        top = dao.getTopByLabel(5);
        assertEquals(2, top.size());
        assertEquals("c.game", top.get(1).getPackageName());
    }

    @Test
    public void saveAllAsyncSavesEveryItem() throws Exception {
        dao.saveAllAsync(Arrays.asList(packageInfo("a.game", 1), packageInfo("b.game", 2)));
        // The save runs on another thread, so the test polls every 20 ms for up to 10 seconds
        // before the final check.
        long deadline = System.currentTimeMillis() + 10000;
        while ((dao.getAll() == null || dao.getAll().size() < 2) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(2, dao.getAll().size());
    }
}
