/*
 * Robolectric tests of the SQLite stores for saved password logins, unpaid pay orders, statistics
 * rows and track logs, all on the database that the launched game opens through GmDatabaseHelper.
 * The setup empties the login, order and track stores through their own delete methods. Login,
 * order and track calls return at once. Statistics inserts, reads and deletes run on the DB thread
 * and answer through callbacks, so those tests wait on the callbacks. The last test rebuilds the
 * database file at a chosen version to drive the helper's upgrade path and its retry after a
 * failed open.
 */
package com.galravex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.galravex.lib.db.GmDatabaseHelper;
import com.galravex.lib.db.login.PasswordLoginBean;
import com.galravex.lib.db.login.PasswordLoginSql;
import com.galravex.lib.db.pay.PayOrderBean;
import com.galravex.lib.db.pay.PayOrderSql;
import com.galravex.lib.db.statistics.StatisticsBean;
import com.galravex.lib.db.statistics.StatisticsSql;
import com.galravex.lib.db.track.TrackLogEntity;
import com.galravex.lib.db.track.TrackLogSql;

import org.cocos2dx.cpp.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The SQLite stores the parts use, on the database the launched game opens. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private Game game;

    @Before
    public void launchOnEmptyStores() {
        game = Game.launch();
        // The loop walks a copy of the query result, so deleting rows cannot change the list being
        // iterated.
        for (PasswordLoginBean account : new ArrayList<>(PasswordLoginSql.INSTANCE.query())) {
            PasswordLoginSql.INSTANCE.delete(account.getAccount());
        }
        for (PayOrderBean order : new ArrayList<>(PayOrderSql.INSTANCE.query())) {
            PayOrderSql.INSTANCE.delete(order.getOrder());
        }
        TrackLogSql.INSTANCE.delete();
    }

    @Test
    public void savedAccountsAreKeptNewestFirstAndDeletedByAccount() {
        // The apostrophe in the account name must survive insert, update and delete, which the
        // assertions below check.
        PasswordLoginSql.INSTANCE.insert(new PasswordLoginBean("o'neil", "p1", 100L));
        PasswordLoginSql.INSTANCE.insert(new PasswordLoginBean("hero", "p2", 200L));
        // update replaces the row for the same account, leaving password p3 with the value 300.
        PasswordLoginSql.INSTANCE.update(new PasswordLoginBean("o'neil", "p3", 300L));

        List<PasswordLoginBean> accounts = new ArrayList<>(PasswordLoginSql.INSTANCE.query());
        // Rows come back newest first by the third value: o'neil at 300 ahead of hero at 200.
        assertEquals(new PasswordLoginBean("o'neil", "p3", 300L), accounts.get(0));
        assertEquals("hero", accounts.get(1).getAccount());

        // delete reports whether a row was removed, so a second delete of the same account gives
        // false.
        assertTrue(PasswordLoginSql.INSTANCE.delete("o'neil"));
        assertFalse(PasswordLoginSql.INSTANCE.delete("o'neil"));
        assertEquals(1, PasswordLoginSql.INSTANCE.query().size());
    }

    @Test
    public void unpaidOrdersAreKeptUntilDeleted() {
        PayOrderSql.INSTANCE.insert("order-1", "2026-01-01 10:00:00", "prod-9", "6.00");
        // The bean lists the values in a different order from insert: the amount comes second and
        // the timestamp last.
        assertEquals(new PayOrderBean("order-1", "6.00", "prod-9", "2026-01-01 10:00:00"), PayOrderSql.INSTANCE.query().get(0));
        PayOrderSql.INSTANCE.delete("order-1");
        assertTrue(PayOrderSql.INSTANCE.query().isEmpty());
    }

    @Test
    public void statisticsRowsAreStoredQueriedAndDeletedPerAppOnTheDbThread() throws Exception {
        List<Object> done = new ArrayList<>();
        // Each insertData reports to its callback once the DB thread has run it. The test counts
        // those callbacks and reads only after all three have arrived.
        StatisticsSql.INSTANCE.insertData("{\"event\":\"a\"}", "stats-a", ok -> { done.add(ok); return Unit.INSTANCE; }, null);
        StatisticsSql.INSTANCE.insertData("{\"event\":\"b\"}", "stats-a", ok -> { done.add(ok); return Unit.INSTANCE; }, null);
        StatisticsSql.INSTANCE.insertData("{\"event\":\"c\"}", "stats-b", ok -> { done.add(ok); return Unit.INSTANCE; }, null);
        game.waitFor(() -> done.size() == 3, 5000);
        // query(appId) returns a count, while query(null, appId) returns the rows themselves.
        // stats-a has 2 rows and stats-b has 1.
        assertEquals(2, StatisticsSql.INSTANCE.query("stats-a"));
        assertEquals(2, StatisticsSql.INSTANCE.query(null, "stats-a").size());

        List<List<StatisticsBean>> read = new ArrayList<>();
        // The first argument caps the rows returned, so 1 here yields one of the two stats-a rows.
        StatisticsSql.INSTANCE.queryReportData(1, "stats-a", rows -> { read.add(rows); return Unit.INSTANCE; }, null);
        game.waitFor(() -> !read.isEmpty(), 5000);
        assertEquals(1, read.get(0).size());
        assertEquals("stats-a", read.get(0).get(0).getAppId());

        // deleteData removes exactly the rows that were read. stats-a drops from 2 to 1 and
        // stats-b keeps its 1, and the fourth callback reports TRUE.
        StatisticsSql.INSTANCE.deleteData(read.get(0), ok -> { done.add(ok); return Unit.INSTANCE; }, null);
        game.waitFor(() -> done.size() == 4, 5000);
        assertEquals(Boolean.TRUE, done.get(3));
        assertEquals(1, StatisticsSql.INSTANCE.query("stats-a"));
        assertEquals(1, StatisticsSql.INSTANCE.query("stats-b"));
    }

    @Test
    public void trackLogRowsAreReadInOrderAndAllDeleted() {
        TrackLogSql.INSTANCE.insert("{\"n\":1}");
        TrackLogSql.INSTANCE.insert("{\"n\":2}");
        List<TrackLogEntity> rows = TrackLogSql.INSTANCE.query();
        // Track rows come back in insert order, so n 1 comes first.
        assertEquals("{\"n\":1}", rows.get(0).getParamJson());
        assertEquals(2, rows.size());
        TrackLogSql.INSTANCE.delete();
        assertTrue(TrackLogSql.INSTANCE.query().isEmpty());
    }

    /** The SDK's database closed and its file replaced by an empty one of that version; returns the file. */
    private static File databaseOfVersion(int version) {
        // held against the game's own database work on its threads, which would reopen the old file
        synchronized (GmDatabaseHelper.INSTANCE) {
            // The helper opens the database only to learn its file path, then closes it so the
            // file can be replaced.
            File file = new File(GmDatabaseHelper.INSTANCE.openWritableDatabase().getPath());
            GmDatabaseHelper.INSTANCE.closeDatabase();
            // deleteDatabase removes the file together with its journal files. setVersion then
            // writes only the version number into a database with no tables, so the helper next
            // finds that version to upgrade from.
            SQLiteDatabase.deleteDatabase(file);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            old.setVersion(version);
            old.close();
            return file;
        }
    }

    @Test
    public void aVersion1DatabaseIsUpgradedAndAnOpenThatFailedIsTriedAgain() {
        // The file is now at version 1 with no tables. The insert succeeding through the helper
        // shows that its next open upgraded the file and created the statistics table.
        databaseOfVersion(1);
        assertTrue(StatisticsSql.INSTANCE.insert("{}", "stats-a"));
        assertEquals(1, StatisticsSql.INSTANCE.query("stats-a"));

        // a newer SDK's database does not open; once it is gone, a new one does
        File newer = databaseOfVersion(9);
        // The result of this open is not checked. What matters is that the failure is not
        // remembered, because after the file is deleted the next open creates a new database.
        GmDatabaseHelper.INSTANCE.openWritableDatabase();
        SQLiteDatabase.deleteDatabase(newer);
        assertTrue(GmDatabaseHelper.INSTANCE.openWritableDatabase().isOpen());
        // The fresh database has the pay order table, so the query returns an empty list rather
        // than failing.
        assertTrue(PayOrderSql.INSTANCE.query().isEmpty());
    }
}
