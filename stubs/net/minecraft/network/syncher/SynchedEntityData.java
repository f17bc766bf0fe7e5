// Stand-in for Minecraft's synched entity data: the values of an entity's declared data slots.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Object[] values;

    private SynchedEntityData(Object[] values) { this.values = values; }

    /** Ids continue after those of the nearest superclass that declared any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Ids have no upper bound here, unlike Minecraft's limit of 254.
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer next = NEXT_ID.get(c);
            if (next != null) { id = next; break; }
        }
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (key.id() >= values.length || values[key.id()] == null)
            throw new IllegalArgumentException("Synched data slot " + key.id() + " was not defined");
        return (T) values[key.id()];
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        get(key);
        // Stores the value without Minecraft's dirty flag or holder callback.
        values[key.id()] = value;
    }

    /** Copies every slot value from another entity's data (same class), as the network sync would. */
    public void copyFrom(SynchedEntityData other) {
        System.arraycopy(other.values, 0, values, 0, Math.min(values.length, other.values.length));
    }

    public static class Builder {
        private final Map<Integer, Object> defined = new HashMap<>();

        public Builder(Object holder) {}

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (defined.put(key.id(), value) != null) throw new IllegalArgumentException("Duplicate synched data id " + key.id());
            return this;
        }

        public SynchedEntityData build() {
            // Undefined ids below the highest stay null here, where Minecraft fails the build
            // instead.
            int size = defined.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
            Object[] values = new Object[size];
            defined.forEach((id, v) -> values[id] = v);
            return new SynchedEntityData(values);
        }
    }
}
