/*
 * Supplies the hand-written Room backing for DbTest.ItemDatabase. The open helper creates one item
 * table with a name text column and a count integer column at schema version 1. The invalidation
 * tracker watches that table, and clearing the database deletes its rows. onUpgrade does nothing,
 * so a version change runs no statements.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/** The implementation that Room's annotation processor would write for DbTest.ItemDatabase. */
public class DbTest_ItemDatabase_Impl extends DbTest.ItemDatabase {

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        db.execSQL("CREATE TABLE item (name TEXT, count INTEGER)");
                    }

                    @Override
                    public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers are notified only for the item table named here.
        return new InvalidationTracker(this, "item");
    }

    @Override
    public void clearAllTables() {
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM item");
    }
}
