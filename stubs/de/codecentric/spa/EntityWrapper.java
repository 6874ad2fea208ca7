/* Stand-in for de.codecentric.spa (not served by any registry), written for this project: entry point for all entity access. */
package de.codecentric.spa;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches every operation to the EntityHelper registered for the entity's class. The methods
 * are synchronized, so background threads and the UI thread may use one instance.
 */
public class EntityWrapper {

    private final Map<Class<?>, EntityHelper<?>> helpers = new HashMap<>();

    public synchronized <T> void putEntityHelper(Class<T> cls, EntityHelper<T> helper) {
        helpers.put(cls, helper);
    }

    /**
     * Inserts a new entity (id null or 0) and writes the new row id back into it, or updates it.
     */
    public synchronized void saveOrUpdate(Object entity) {
        this.<Object>helper(entity.getClass()).saveOrUpdate(entity);
    }

    /**
     * @return all rows ordered by id; an empty list if there are none, never null
     */
    public synchronized <T> List<T> listAll(Class<T> cls) {
        return this.<T>helper(cls).listAll();
    }

    /**
     * @param whereClause SQL condition, used verbatim
     * @return the matching rows ordered by id; an empty list if none match
     */
    public synchronized <T> List<T> findBy(String whereClause, Class<T> cls) {
        return this.<T>helper(cls).findBy(whereClause);
    }

    /**
     * @return the row with that id, or null if there is none
     */
    public synchronized <T> T findById(long id, Class<T> cls) {
        return this.<T>helper(cls).findById(id);
    }

    public synchronized void delete(long id, Class<?> cls) {
        helper(cls).delete(id);
    }

    /**
     * @param whereClause SQL condition, used verbatim
     */
    public synchronized void deleteBy(String whereClause, Class<?> cls) {
        helper(cls).deleteBy(whereClause);
    }

    public synchronized void deleteAll(Class<?> cls) {
        helper(cls).deleteAll();
    }

    @SuppressWarnings("unchecked")
    private <T> EntityHelper<T> helper(Class<?> cls) {
        EntityHelper<T> helper = (EntityHelper<T>) helpers.get(cls);
        if (helper == null) {
            throw new IllegalStateException("No entity helper registered for " + cls.getName());
        }
        return helper;
    }
}
