package db.query;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/** Collects where conditions on properties. */
class WhereCollector<T> {

    private final AbstractDao<T, ?> dao;
    private final String alias;
    private final List<WhereCondition> conditions;

    WhereCollector(AbstractDao<T, ?> dao, String alias) {
        this.dao = dao;
        this.alias = alias;
        this.conditions = new ArrayList<WhereCondition>();
    }

    /**
     * Each condition is checked just before it is added, so a bad one in condMore leaves the
     * earlier ones in the list.
     */
    void add(WhereCondition cond, WhereCondition... condMore) {
        checkCondition(cond);
        conditions.add(cond);
        for (WhereCondition c : condMore) {
            checkCondition(c);
            conditions.add(c);
        }
    }

    /**
     * Each condition appends its SQL, then its values, in list order, so SQL and values stay
     * aligned. With no conditions nothing is appended.
     */
    void appendConditions(StringBuilder builder, String tableAlias, List<Object> values) {
        ListIterator<WhereCondition> iter = conditions.listIterator();
        while (iter.hasNext()) {
            // hasPrevious is true from the second condition on, so AND only goes between
            // conditions.
            if (iter.hasPrevious()) {
                builder.append(" AND ");
            }
            WhereCondition condition = iter.next();
            condition.appendTo(builder, tableAlias);
            condition.appendValuesTo(values);
        }
    }

    /**
     * Checks the property of a property condition via {@link #checkProperty(Property)}.
     */
    void checkCondition(WhereCondition condition) {
        // Only WhereCondition.PropertyCondition conditions carry a property to check; other kinds pass unchecked.
        if (condition instanceof WhereCondition.PropertyCondition) {
            Property property = ((WhereCondition.PropertyCondition) condition).property;
            checkProperty(property);
        }
    }

    /**
     * Compares by identity, so the property must be the same object that dao.getProperties() returns. With a
     * null dao nothing is checked.
     */
    void checkProperty(Property property) {
        if (dao != null) {
            boolean contains = false;
            Property[] properties = dao.getProperties();
            for (Property property2 : properties) {
                if (property == property2) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                throw new DaoException("Property '" + property.name + "' is not part of " + dao);
            }
        }
    }

    boolean isEmpty() {
        return conditions.isEmpty();
    }
}
