package db.query;

/**
 * Plain holder of join data: package-private fields and no logic.
 */
public class Join<SRC, DST> {
    String name;
    w5.a_2<DST, ?> dao;
    WhereCollector<DST> whereCollector;
    String joinPropertyName;
    w5.g_2 joinPropertyInSourceTable;
    w5.g_2 joinPropertyInDestTable;
}
