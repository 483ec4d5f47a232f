/*
 * Holds SQL text with positional arguments and reuses instances through a static pool keyed by
 * argument capacity. A caller gets an instance from acquire, binds values with the bind methods,
 * and hands it to a statement through bindTo, which replays the recorded values onto the real
 * program. It then calls release to put it back. Every read and write of the shared pool
 * synchronizes on the pool map itself.
 */
package app.db;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * A query with positional arguments. Instances are kept in a pool keyed by their
 * argument capacity and reused by {@link #acquire(String, int)}.
 */

public class PooledQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Keyed by capacity, so putting a second instance with the same capacity replaces the first
     * and the pool holds at most one instance per capacity.
     */
    static final TreeMap<Integer, PooledQuery> POOL = new TreeMap<>();

    public static PooledQuery acquire(String sql, int argumentCount) {
        synchronized (POOL) {
            // ceilingEntry picks the smallest pooled capacity that is at least the request: with
            // keys {3, 8}, asking for 5 reuses the capacity-8 instance with argCount 5.
            Map.Entry<Integer, PooledQuery> entry = POOL.ceilingEntry(argumentCount);
            if (entry != null) {
                // The entry is removed while the lock is held, so two concurrent callers can never
                // receive the same instance.
                POOL.remove(entry.getKey());
                PooledQuery query = entry.getValue();
                query.init(sql, argumentCount);
                return query;
            }
        }

        // A new instance is created outside the lock because it touches no shared state until it
        // is released.
        PooledQuery mine = new PooledQuery(argumentCount);
        mine.init(sql, argumentCount);
        return mine;
    }

    // Called with the pool lock held: once the pool grows past 15 entries,
    // the largest ones are dropped until 10 remain.
    private static void prunePool() {
        int HIGH_WATER = 15;
        int FLUSH_LIMIT = 10;

        if (!(POOL.size() > HIGH_WATER)) return;

        // With 17 pooled entries, toRemove is 7, and the descending walk drops the seven largest
        // capacities, leaving the 10 smallest.
        int toRemove = POOL.size() - FLUSH_LIMIT;

        Iterator<Integer> it = POOL.descendingKeySet().iterator();
        while (toRemove-- > 0) {
            it.next();
            it.remove();
        }
    }

    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;
    // Binding types per index: 1 null, 2 long, 3 double, 4 string, 5 blob.
    private final int[] bindingTypes;
    final int capacity;
    int argCount;
    private volatile String sql;

    private PooledQuery(int capacity) {
        this.capacity = capacity;
        // Each array gets capacity + 1 slots because binding indexes start at 1, so slot 0 is
        // never used.
        this.bindingTypes = new int[capacity + 1];

        this.longArgs = new long[capacity + 1];
        this.doubleArgs = new double[capacity + 1];
        this.stringArgs = new String[capacity + 1];
        this.blobArgs = new byte[capacity + 1][];
    }

    /**
     * Only the SQL text and the count are reset, so values bound during an earlier use stay in the
     * arrays until they are rebound or clearBindings runs.
     */
    void init(String sql, int argumentCount) {
        this.sql = sql;
        this.argCount = argumentCount;
    }

    @Override
    public void close() {
        /* no-op */
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindBlob(int i, byte[] v) {
        bindingTypes[i] = 5;
        blobArgs[i] = v;
    }

    @Override
    public void bindString(int i, String v) {
        bindingTypes[i] = 4;
        stringArgs[i] = v;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        // The loop runs up to argCount, not capacity, so unused slots of a larger reused instance
        // are ignored. A type of 0 matches no case and binds nothing.
        for (int idx = 1; idx <= argCount; idx++) {
            switch (bindingTypes[idx]) {
                case 1:
                    statement.bindNull(idx);
                    break;
                case 2:
                    statement.bindLong(idx, longArgs[idx]);
                    break;
                case 3:
                    statement.bindDouble(idx, doubleArgs[idx]);
                    break;
                case 4:
                    statement.bindString(idx, stringArgs[idx]);
                    break;
                case 5:
                    statement.bindBlob(idx, blobArgs[idx]);
                    break;
            }
        }
    }

    @Override
    public int getArgCount() {
        return argCount;
    }

    @Override
    public void clearBindings() {
        // Setting every type to 0 makes bindTo skip all slots. The long and double arrays keep
        // their old values, but nothing reads them while the type is 0.
        Arrays.fill(bindingTypes, 0);
        Arrays.fill(stringArgs, null);
        Arrays.fill(blobArgs, null);
    }

    @Override
    public void bindNull(int i) {
        bindingTypes[i] = 1;
    }

    @Override
    public void bindDouble(int i, double v) {
        bindingTypes[i] = 3;
        doubleArgs[i] = v;
    }

    @Override
    public void bindLong(int i, long v) {
        bindingTypes[i] = 2;
        longArgs[i] = v;
    }

    public void release() {
        synchronized (POOL) {
            // After release the instance can be handed out again by acquire, so the caller must
            // stop using it.
            POOL.put(capacity, this);
            prunePool();
        }
    }
}
