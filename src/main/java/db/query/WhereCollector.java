package db.query;

import db.query.i_2;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/** Collects where conditions on properties. */
class WhereCollector<T> {

    private final w5.a_2<T, ?> dao;
    private final String alias;
    private final List<i_2> conditions;

    WhereCollector(w5.a_2<T, ?> dao, String alias) {
        this.dao = dao;
        this.alias = alias;
        this.conditions = new ArrayList<i_2>();
    }

    /**
     * Each condition is checked just before it is added, so a bad one in condMore leaves the
     * earlier ones in the list.
     */
    void add(i_2 cond, i_2... condMore) {
        checkCondition(cond);
        conditions.add(cond);
        for (i_2 c : condMore) {
            checkCondition(c);
            conditions.add(c);
        }
    }

    /**
     * Each condition appends its SQL, then its values, in list order, so SQL and values stay
     * aligned. With no conditions nothing is appended.
     */
    void appendConditions(StringBuilder builder, String tableAlias, List<Object> values) {
        ListIterator<i_2> iter = conditions.listIterator();
        while (iter.hasNext()) {
            // hasPrevious is true from the second condition on, so AND only goes between
            // conditions.
            if (iter.hasPrevious()) {
                builder.append(" AND ");
            }
            i_2 condition = iter.next();
            condition.a(builder, tableAlias);
            condition.b(values);
        }
    }

    /**
     * Checks the property of a property condition via {@link #checkProperty(w5.g_2)}.
     */
    void checkCondition(i_2 condition) {
        // Only i_2.b_2 conditions carry a property to check; other kinds pass unchecked.
        if (condition instanceof i_2.b_2) {
            w5.g_2 property = ((i_2.b_2) condition).d;
            checkProperty(property);
        }
    }

    /**
     * Compares by identity, so the property must be the same object that dao.o() returns. With a
     * null dao nothing is checked.
     */
    void checkProperty(w5.g_2 property) {
        if (dao != null) {
            boolean contains = false;
            w5.g_2[] properties = dao.o();
            for (w5.g_2 property2 : properties) {
                if (property == property2) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                throw new w5.d_2("Property '" + property.c + "' is not part of " + dao);
            }
        }
    }

    boolean isEmpty() {
        return conditions.isEmpty();
    }
}
