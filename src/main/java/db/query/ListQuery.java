/*
 * Runs a SQL query that returns a list of entities, with one query object per thread. create turns
 * the bound values into strings and builds a factory holding the SQL, these defaults, the limit
 * and the offset, then returns the calling thread's instance. list runs the SQL with that
 * instance's current parameters.
 */
package db.query;

import org.greenrobot.greendao.AbstractDao;

import android.database.Cursor;

import java.util.List;

/** Bare bones query returning a list of entities. */
public class ListQuery<T> extends LimitedQuery<T> {
    private final ListQueryFactory<T> cache;

    private ListQuery(
            ListQueryFactory<T> cache,
            AbstractDao<T, ?> dao,
            String sql,
            String[] initialValues,
            int limit,
            int offset) {
        super(dao, sql, initialValues, limit, offset);
        this.cache = cache;
    }

    static <T2> ListQuery<T2> create(
            AbstractDao<T2, ?> dao, String sql, Object[] initialValues, int limit, int offset) {
        String[] stringValues = toStringArray(initialValues);
        ListQueryFactory<T2> cache =
                new ListQueryFactory<T2>(dao, sql, stringValues, limit, offset);
        return cache.forCurrentThread();
    }

    /**
     * Runs only on the owner thread. The cursor goes straight to daoAccess.loadAllAndCloseCursor for conversion into
     * entities.
     */
    public List<T> list() {
        checkThread();
        final Cursor cursor = dao.getDatabase().rawQuery(sql, parameters);

        return daoAccess.loadAllAndCloseCursor(cursor);
    }

    private static final class ListQueryFactory<T2> extends QueryCache<T2, ListQuery<T2>> {
        /**
         * Kept here so each query built by createQuery gets the same limit and offset.
         */
        private final int limit;
        private final int offset;

        ListQueryFactory(
                AbstractDao<T2, ?> dao, String sql, String[] initialValues, int limit, int offset) {
            super(dao, sql, initialValues);
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        protected ListQuery<T2> createQuery() {
            // Clones the defaults so each thread's query can be rebound on its own;
            // forCurrentThread copies the defaults back in when it reuses a query.
            return new ListQuery<T2>(this, dao, sql, parameters.clone(), limit, offset);
        }
    }
}
