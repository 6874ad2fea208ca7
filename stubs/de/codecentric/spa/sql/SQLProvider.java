/* Stand-in for de.codecentric.spa (not served by any registry), written for this project: holds the generated DDL. */
package de.codecentric.spa.sql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the generated statements per class, in the order they were added.
 */
public class SQLProvider {

    private final Map<Class<?>, SQLGenerator.SQLStatements> statements = new LinkedHashMap<>();

    public void addSQL(Class<?> cls, SQLGenerator.SQLStatements sql) {
        statements.put(cls, sql);
    }

    /**
     * @return a copy of all statements, in the order they were added
     */
    public List<SQLGenerator.SQLStatements> getSQLStatements() {
        return new ArrayList<>(statements.values());
    }
}
