package db.query;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * Plain holder for one join: the destination DAO, its where conditions, and the properties linking
 * source and destination tables.
 */
public class Join<SRC, DST> {
    String name;
    AbstractDao<DST, ?> dao;
    WhereCollector<DST> whereCollector;
    String joinPropertyName;
    Property joinPropertyInSourceTable;
    Property joinPropertyInDestTable;
}
