/*
 * Stores a size and a backing items object, which is an Object array or an ItemFactory depending
 * on which constructor is used.
 */
package app.core;

import checks.Preconditions;

import common.ItemFactory;

public final class ObjectPool {
    public int size;
    public final Object items;

    public ObjectPool(int maxSize) {
        // Zero or negative sizes throw before allocation; size itself stays 0 here.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[maxSize];
    }

    public ObjectPool(ItemFactory factory, int maxSize) {
        Preconditions.checkNotNull(factory);
        this.items = factory;
        this.size = maxSize;
    }

    public ObjectPool(int size, Object[] items) {
        this.size = size;
        this.items = items;
    }
}
