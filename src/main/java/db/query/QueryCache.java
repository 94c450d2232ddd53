/*
 * Hands out one query object per thread for a fixed SQL text and default parameters. Queries are
 * kept in a map by thread ID behind weak references, so a query no longer held anywhere can be
 * collected. forCurrentThread either reuses a live query after restoring its parameters to the
 * defaults, or prunes collected entries and has the subclass build a new one with createQuery.
 */
package db.query;

import org.greenrobot.greendao.AbstractDao;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Keeps one query instance per thread. */
abstract class QueryCache<T, Q extends AbstractQuery<T>> {

    final AbstractDao<T, ?> dao;
    final String sql;
    final String[] parameters;
    /**
     * Guarded by synchronizing on the map itself; both methods take that lock.
     */
    final Map<Long, WeakReference<Q>> threadQueries;

    QueryCache(AbstractDao<T, ?> dao, String sql, String[] parameters) {
        this.dao = dao;
        this.sql = sql;
        this.parameters = parameters;
        threadQueries = new HashMap<Long, WeakReference<Q>>();
    }

    protected abstract Q createQuery();

    Q forCurrentThread() {
        // Keyed by thread ID rather than the Thread object, so the map holds no reference to the
        // thread.
        long threadId = Thread.currentThread().getId();
        synchronized (threadQueries) {
            WeakReference<Q> queryRef = threadQueries.get(threadId);
            Q query;
            if (queryRef != null) {
                query = queryRef.get();
            } else {
                query = null;
            }
            // Null means either no entry yet or an entry whose query was collected; the else
            // branch overwrites the reused query's parameters with the defaults, discarding values
            // bound earlier on this thread, and the lengths match because createQuery clones this
            // same array.
            if (query == null) {
                // Pruning happens only when a new query is built, which stops entries whose
                // queries were collected from piling up.
                cleanUpStaleReferences();
                query = createQuery();
                threadQueries.put(threadId, new WeakReference<Q>(query));
            } else {
                // Reset parameters
                System.arraycopy(parameters, 0, query.parameters, 0, parameters.length);
            }
            return query;
        }
    }

    void cleanUpStaleReferences() {
        synchronized (threadQueries) {
            Iterator<Map.Entry<Long, WeakReference<Q>>> iterator = threadQueries.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, WeakReference<Q>> entry = iterator.next();
                if (entry.getValue().get() == null) {
                    // Removal goes through the iterator so the map is not changed behind the
                    // iteration.
                    iterator.remove();
                }
            }
        }
    }
}
