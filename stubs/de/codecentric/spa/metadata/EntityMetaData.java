/* Stand-in for de.codecentric.spa (not served by any registry), written for this project: the table mapping of one class. */
package de.codecentric.spa.metadata;

import de.codecentric.spa.annotations.Entity;
import de.codecentric.spa.annotations.Id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Table mapping of one class, read by reflection over its instance fields and those of its
 * superclasses. Column and table names are the Java names in snake_case.
 */
public class EntityMetaData {

    /**
     * One mapped field with its column name and SQLite type.
     */
    public static final class Column {
        public final Field field;
        public final String name;
        public final String sqlType;

        Column(Field field, String name, String sqlType) {
            this.field = field;
            this.name = name;
            this.sqlType = sqlType;
        }
    }

    private final Class<?> entityClass;
    private final String tableName;
    private Column idColumn;
    private final List<Column> columns = new ArrayList<>();

    public EntityMetaData(Class<?> entityClass) {
        this.entityClass = entityClass;
        this.tableName = toSnakeCase(entityClass.getSimpleName());

        // Superclass fields first, so the inherited id comes before the entity's own columns.
        Deque<Class<?>> hierarchy = new ArrayDeque<>();
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.push(c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                String sqlType = sqlTypeOf(field.getType());
                if (sqlType == null) {
                    continue;
                }
                field.setAccessible(true);
                Column column = new Column(field, toSnakeCase(field.getName()), sqlType);
                if (field.isAnnotationPresent(Id.class)) {
                    if (idColumn == null && (field.getType() == Long.class || field.getType() == long.class)) {
                        idColumn = column;
                    }
                } else {
                    columns.add(column);
                }
            }
        }
    }

    /**
     * True for a concrete @Entity class with a Long @Id field and at least one other column.
     */
    public boolean hasStructure() {
        int mod = entityClass.getModifiers();
        return entityClass.isAnnotationPresent(Entity.class) && !Modifier.isAbstract(mod)
                && !entityClass.isInterface() && idColumn != null && !columns.isEmpty();
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public String getTableName() {
        return tableName;
    }

    public Column getIdColumn() {
        return idColumn;
    }

    /**
     * The mapped columns other than the id, superclass fields first.
     */
    public List<Column> getColumns() {
        return Collections.unmodifiableList(columns);
    }

    private static String sqlTypeOf(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == Long.class || type == long.class || type == Integer.class || type == int.class
                || type == Boolean.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == Double.class || type == double.class) {
            return "REAL";
        }
        return null;
    }

    /**
     * isInsuranceHoldersCar -> is_insurance_holders_car, VehicleData -> vehicle_data,
     * vehicle1ID -> vehicle1_id.
     */
    static String toSnakeCase(String name) {
        StringBuilder sb = new StringBuilder(name.length() + 8);
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (Character.isUpperCase(ch) && i > 0) {
                char prev = name.charAt(i - 1);
                boolean nextLower = i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
                if (prev != '_' && (!Character.isUpperCase(prev) || nextLower)) {
                    sb.append('_');
                }
            }
            sb.append(Character.toLowerCase(ch));
        }
        return sb.toString();
    }
}
