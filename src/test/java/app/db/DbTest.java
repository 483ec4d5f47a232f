/*
 * Runs PooledQuery and EntityInserter against an in-memory Room database built from ItemDatabase,
 * whose item table has name and count columns. One test binds arguments into a pooled query, reads
 * the match, releases the query and checks that the next acquire with fewer arguments returns the
 * same object. The other test inserts two rows through an EntityInserter and reads them back.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    /** A Room database of one table; Room finds its implementation, DbTest_ItemDatabase_Impl, by name. */
    public abstract static class ItemDatabase extends RoomDatabase {
    }

    private static ItemDatabase open() {
        // Each call gives a new empty in-memory database, and main-thread queries are allowed
        // because Room otherwise rejects them on the thread where Robolectric runs the test.
        return Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ItemDatabase.class)
                .allowMainThreadQueries().build();
    }

    @Test
    public void pooledQueryRunsWithItsArgumentsAndIsReused() {
        ItemDatabase database = open();
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        db.execSQL("INSERT INTO item (name, count) VALUES (?, ?), (?, ?)", new Object[]{"a", 1, "b", 5});

        // Capacity 2 covers the two placeholders; bind indexes start at 1.
        PooledQuery query = PooledQuery.acquire("SELECT name FROM item WHERE count > ? AND name <> ?", 2);
        query.bindLong(1, 2);
        query.bindString(2, "c");
        try (Cursor cursor = db.query(query)) {
            // Of the rows a/1 and b/5, only b has a count above 2 and a name other than c.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("b", cursor.getString(0));
        }
        // Release returns the query to the pool, which the next acquire relies on.
        query.release();

        // A pooled query of capacity 2 serves a request for one argument.
        PooledQuery reused = PooledQuery.acquire("SELECT count FROM item WHERE name = ?", 1);
        assertSame(query, reused);
        reused.bindString(1, "a");
        try (Cursor cursor = db.query(reused)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
        }
        database.close();
    }

    @Test
    public void entityInserterInsertsThroughTheSharedStatement() {
        ItemDatabase database = open();
        EntityInserter<String> inserter = new EntityInserter<String>(database) {
            @Override
            protected String createQuery() {
                return "INSERT INTO item (name, count) VALUES (?, 1)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, String entity) {
                stmt.bindString(1, entity);
            }
        };
        // Both inserts go through the one statement built from createQuery, which is bound again
        // for each entity.
        inserter.insert("x");
        inserter.insert("y");

        try (Cursor cursor = database.getOpenHelper().getReadableDatabase()
                .query("SELECT group_concat(name) FROM item")) {
            cursor.moveToFirst();
            // group_concat joins the names with commas, and "x,y" expects them in insert order.
            assertEquals("x,y", cursor.getString(0));
        }
        database.close();
    }
}
