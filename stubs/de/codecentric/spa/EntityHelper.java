/* Stand-in for de.codecentric.spa (not served by any registry), written for this project: SQLite access for one class. */
package de.codecentric.spa;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.codecentric.spa.ctx.DatabaseHelper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.codecentric.spa.metadata.EntityMetaData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one entity class. The database is fetched through the context on
 * each call, so the helper may be created before the database helper exists. All values are
 * bound as parameters; WHERE clauses given by the caller are used verbatim.
 */
public class EntityHelper<T> {

    private final PersistenceApplicationContext ctx;
    private final Class<T> cls;
    private final EntityMetaData metaData;

    public EntityHelper(PersistenceApplicationContext ctx, Class<T> cls) {
        this.ctx = ctx;
        this.cls = cls;
        this.metaData = ctx.getEntityMetaDataProvider().getMetaData(cls);
    }

    /**
     * Inserts the entity if its id is null or 0 and writes the new row id back into it; updates
     * the row otherwise, inserting it with that id if it does not exist.
     */
    void saveOrUpdate(T entity) {
        SQLiteDatabase db = db();
        ContentValues values = toValues(entity);
        Long id = (Long) get(metaData.getIdColumn().field, entity);
        String idName = metaData.getIdColumn().name;
        if (id == null || id == 0) {
            long rowId = db.insertOrThrow(metaData.getTableName(), null, values);
            set(metaData.getIdColumn().field, entity, rowId);
        } else if (db.update(metaData.getTableName(), values, idName + " = ?",
                new String[] {String.valueOf(id)}) == 0) {
            values.put(idName, id);
            db.insertOrThrow(metaData.getTableName(), null, values);
        }
    }

    List<T> listAll() {
        return query(null, null);
    }

    List<T> findBy(String whereClause) {
        return query(whereClause, null);
    }

    T findById(long id) {
        List<T> result = query(metaData.getIdColumn().name + " = ?", new String[] {String.valueOf(id)});
        return result.isEmpty() ? null : result.get(0);
    }

    void delete(long id) {
        db().delete(metaData.getTableName(), metaData.getIdColumn().name + " = ?",
                new String[] {String.valueOf(id)});
    }

    void deleteBy(String whereClause) {
        db().delete(metaData.getTableName(), whereClause, null);
    }

    void deleteAll() {
        db().delete(metaData.getTableName(), null, null);
    }

    private SQLiteDatabase db() {
        if (metaData == null || !metaData.hasStructure()) {
            throw new IllegalStateException("No table structure for " + cls.getName());
        }
        DatabaseHelper helper = ctx.getDatabaseHelper();
        if (helper == null) {
            throw new IllegalStateException("The database helper is not set yet");
        }
        return helper.getWritableDatabase();
    }

    /**
     * @return a new list of fresh instances, ordered by id
     */
    private List<T> query(String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        List<EntityMetaData.Column> columns = new ArrayList<>(metaData.getColumns());
        columns.add(0, metaData.getIdColumn());
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(metaData.getTableName(), null, selection, selectionArgs, null, null,
                metaData.getIdColumn().name + " ASC");
        try {
            int[] indexes = new int[columns.size()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = cursor.getColumnIndexOrThrow(columns.get(i).name);
            }
            while (cursor.moveToNext()) {
                T entity = newInstance();
                for (int i = 0; i < indexes.length; i++) {
                    Field field = columns.get(i).field;
                    int index = indexes[i];
                    if (cursor.isNull(index)) {
                        if (!field.getType().isPrimitive()) {
                            set(field, entity, null);
                        }
                        continue;
                    }
                    Class<?> type = field.getType();
                    Object value;
                    if (type == String.class) {
                        value = cursor.getString(index);
                    } else if (type == Long.class || type == long.class) {
                        value = cursor.getLong(index);
                    } else if (type == Integer.class || type == int.class) {
                        value = cursor.getInt(index);
                    } else if (type == Boolean.class || type == boolean.class) {
                        value = cursor.getInt(index) != 0;
                    } else {
                        value = cursor.getDouble(index);
                    }
                    set(field, entity, value);
                }
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * All columns except the id. Booleans are stored as 1 or 0.
     */
    private ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        for (EntityMetaData.Column column : metaData.getColumns()) {
            Object value = get(column.field, entity);
            if (value == null) {
                values.putNull(column.name);
            } else if (value instanceof String) {
                values.put(column.name, (String) value);
            } else if (value instanceof Long) {
                values.put(column.name, (Long) value);
            } else if (value instanceof Integer) {
                values.put(column.name, (Integer) value);
            } else if (value instanceof Boolean) {
                values.put(column.name, ((Boolean) value) ? 1 : 0);
            } else {
                values.put(column.name, (Double) value);
            }
        }
        return values;
    }

    private T newInstance() {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot instantiate " + cls.getName(), e);
        }
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object entity, Object value) {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
