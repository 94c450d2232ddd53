package db.query;

/**
 * Adds a limit and an offset, fixed at construction, to the base query.
 */
abstract class LimitedQuery<T> extends AbstractQuery<T> {

    protected final int limit;
    protected final int offset;

    protected LimitedQuery(
            w5.a_2<T, ?> dao, String sql, String[] parameters, int limit, int offset) {
        super(dao, sql, parameters);
        this.limit = limit;
        this.offset = offset;
    }
}
