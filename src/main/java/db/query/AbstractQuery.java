/*
 * Holds what every query shares: the DAO, a helper that turns cursors into entities, the SQL text,
 * its string parameters and the thread that built the instance. CountQuery and ListQuery call
 * checkThread before running, so each instance is used only on the thread that built it.
 */
package db.query;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.InternalQueryDaoAccess;
import org.greenrobot.greendao.DaoException;

/** Base class for queries that may only be used by the thread that created them. */
abstract class AbstractQuery<T> {
    protected final AbstractDao<T, ?> dao;
    protected final InternalQueryDaoAccess<T> daoAccess;
    protected final String sql;
    protected final String[] parameters;
    protected final Thread ownerThread;

    protected AbstractQuery(AbstractDao<T, ?> dao, String sql, String[] parameters) {
        this.dao = dao;
        daoAccess = new InternalQueryDaoAccess<>(dao);
        this.sql = sql;
        this.parameters = parameters;
        // Captured once at construction; checkThread compares against it by identity.
        this.ownerThread = Thread.currentThread();
    }

    protected static String[] toStringArray(Object[] values) {
        int length = values.length;
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
            Object object = values[i];
            // Null entries stay null rather than becoming text; e.g. {5, null, true} becomes {"5",
            // null, "true"}.
            strings[i] = (object != null) ? object.toString() : null;
        }
        return strings;
    }

    /**
     * Called first by count and list, so a query used from the wrong thread fails before the
     * database is touched.
     */
    protected void checkThread() {
        if (Thread.currentThread() != ownerThread) {
            throw new DaoException(
                    "Method may be called only in owner thread, use forCurrentThread to get an instance for this thread");
        }
    }
}
