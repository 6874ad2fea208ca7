/* Stand-in for de.codecentric.spa (not served by any registry), written for this project: generates the table DDL. */
package de.codecentric.spa.sql;

import de.codecentric.spa.metadata.EntityMetaData;

/**
 * Generates the CREATE and DROP statements of an entity's table.
 */
public class SQLGenerator {

    /**
     * The DDL of one entity's table.
     */
    public static class SQLStatements {
        private final String createTableSQL;
        private final String dropTableSQL;

        private SQLStatements(String createTableSQL, String dropTableSQL) {
            this.createTableSQL = createTableSQL;
            this.dropTableSQL = dropTableSQL;
        }

        public String getCreateTableSQL() {
            return createTableSQL;
        }

        public String getDropTableSQL() {
            return dropTableSQL;
        }
    }

    /**
     * The id column is INTEGER PRIMARY KEY without AUTOINCREMENT, an alias of the rowid.
     */
    public static SQLStatements generateSQL(EntityMetaData md) {
        if (!md.hasStructure()) {
            throw new IllegalArgumentException("No table structure for " + md.getEntityClass().getName());
        }
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(md.getTableName()).append(" (")
                .append(md.getIdColumn().name).append(" INTEGER PRIMARY KEY");
        for (EntityMetaData.Column column : md.getColumns()) {
            create.append(", ").append(column.name).append(' ').append(column.sqlType);
        }
        create.append(')');
        return new SQLStatements(create.toString(), "DROP TABLE IF EXISTS " + md.getTableName());
    }
}
