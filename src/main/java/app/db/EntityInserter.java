package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * EntityInserter binds an entity to a shared statement and executes it as an insert.
 */
public abstract class EntityInserter<T> extends SharedSQLiteStatement {
    public EntityInserter(RoomDatabase database) {
        super(database);
    }

    /**
     * Bind entity fields to the statement.
     */
    protected abstract void bind(SupportSQLiteStatement stmt, T entity);

    /**
     * Insert a single entity; the statement is always released afterwards.
     */
    public final void insert(T entity) {
        // The statement is released in the finally block, so it is handed back even when binding
        // or executing throws.
        SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

}
