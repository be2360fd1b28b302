/*
 * Holds an argument array and reads items by index. It gives null for an index out of range, and a
 * null array is treated as empty.
 */
package com.evsafen.ui.util;

import java.io.Serializable;

/**
 * The objects handed from one screen or callback to the next, read by index.
 */
public class JiePassObject implements Serializable {
    private final Object[] objects;

    public JiePassObject(Object... objects) {
        this.objects = objects == null ? new Object[0] : objects;
    }

    public Object getObject(int index) {
        return index >= 0 && index < objects.length ? objects[index] : null;
    }

    public boolean contains(int index) {
        return getObject(index) != null;
    }

    public int getInt(int index) {
        Object object = getObject(index);
        // A missing item becomes the text "null", so parseInt throws NumberFormatException; a
        // Double such as 2.7 truncates to 2.
        return object instanceof Number ? ((Number) object).intValue() : Integer.parseInt(String.valueOf(object));
    }

    public String getString(int index) {
        Object object = getObject(index);
        return object == null ? null : object.toString();
    }
}
