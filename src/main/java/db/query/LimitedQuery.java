/*
 * Adds a limit and an offset to the shared query state; both are fixed at construction and cannot
 * change afterwards.
 */
package db.query;

import org.greenrobot.greendao.AbstractDao;

abstract class LimitedQuery<T> extends AbstractQuery<T> {

    protected final int limit;
    protected final int offset;

    protected LimitedQuery(
            AbstractDao<T, ?> dao, String sql, String[] parameters, int limit, int offset) {
        super(dao, sql, parameters);
        this.limit = limit;
        this.offset = offset;
    }
}
