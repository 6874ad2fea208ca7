/* Stand-in for de.codecentric.spa (not served by any registry), written for this project: registry of inspected classes. */
package de.codecentric.spa.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the meta data of every inspected class, in inspection order.
 */
public class EntityMetaDataProvider {

    private final Map<Class<?>, EntityMetaData> metaData = new LinkedHashMap<>();

    public void addMetaData(Class<?> cls, EntityMetaData md) {
        metaData.put(cls, md);
    }

    public Class<?>[] getPersistentClasses() {
        return metaData.keySet().toArray(new Class<?>[0]);
    }

    /**
     * @return the meta data of cls, or null if cls was never inspected
     */
    public EntityMetaData getMetaData(Class<?> cls) {
        return metaData.get(cls);
    }
}
