package app.db;

import androidx.room.h_2;

import sqlite.Statement;

/**
 * EntityInserter binds an entity to a shared statement and executes it as an insert.
 */
public abstract class EntityInserter<T> extends SharedStatement {
    public EntityInserter(h_2 database) {
        super(database);
    }

    /**
     * Bind entity fields to the statement.
     */
    protected abstract void bind(Statement stmt, T entity);

    /**
     * Insert a single entity; the statement is always released afterwards.
     */
    public final void insert(T entity) {
        // The statement is released in the finally block, so it is handed back even when binding
        // or executing throws.
        Statement stmt = acquire();
        try {
            bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

}
