/*
 * Runs a SQL count and returns its single value, with one query object per thread. create turns
 * the bound values into strings, wraps them with the SQL in a factory, and returns the instance
 * for the calling thread. count runs the SQL with that instance's parameters and accepts only a
 * result of exactly one row and one column.
 */
package db.query;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

import android.database.Cursor;

/** Bare bones query returning a single count. */
public class CountQuery<T> extends AbstractQuery<T> {
    private final CountQueryFactory<T> factory;

    private CountQuery(
            CountQueryFactory<T> queryFactory,
            AbstractDao<T, ?> dao,
            String sql,
            String[] initialValues) {
        super(dao, sql, initialValues);
        factory = queryFactory;
    }

    static <T2> CountQuery<T2> create(
            AbstractDao<T2, ?> dao, String sql, Object[] initialValues) {
        String[] stringValues = toStringArray(initialValues);
        CountQueryFactory<T2> queryFactory = new CountQueryFactory<T2>(dao, sql, stringValues);
        return queryFactory.forCurrentThread();
    }

    /** Runs this query. */
    public long count() {
        checkThread();
        Cursor cursor = dao.getDatabase().rawQuery(sql, parameters);
        try {
            // No row, more than one row, or other than one column throws DaoException; e.g. with
            // two rows the first moveToNext succeeds but isLast is false.
            if (!cursor.moveToNext()) {
                throw new DaoException("No result for count");
            } else if (!cursor.isLast()) {
                throw new DaoException("Unexpected row count: " + cursor.getCount());
            } else if (cursor.getColumnCount() != 1) {
                throw new DaoException("Unexpected column count: " + cursor.getColumnCount());
            }
            return cursor.getLong(0);
        } finally {
            // Runs in finally, so the cursor is closed even when one of the checks throws.
            cursor.close();
        }
    }

    private static final class CountQueryFactory<T2> extends QueryCache<T2, CountQuery<T2>> {

        private CountQueryFactory(AbstractDao<T2, ?> dao, String sql, String[] initialValues) {
            super(dao, sql, initialValues);
        }

        @Override
        protected CountQuery<T2> createQuery() {
            // The clone gives each thread's query its own parameter array, so binding values on
            // one thread changes neither the factory's defaults nor other threads' queries.
            return new CountQuery<T2>(this, dao, sql, parameters.clone());
        }
    }
}
