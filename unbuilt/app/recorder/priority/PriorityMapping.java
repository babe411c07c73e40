/*
 * Two-way lookup between PriorityLevel constants and the integers 0, 1 and 2, built once when the
 * class loads. toValue and toPriority throw for anything not in the table instead of returning
 * null.
 */
package app.recorder.priority;

import model.PriorityLevel;

import android.util.SparseArray;

import util.HashUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public abstract class PriorityMapping
{
    public static final SparseArray priorityByValue = new SparseArray();
    public static final HashMap valueByPriority = new HashMap();

    static {
        valueByPriority.put(PriorityLevel.DEFAULT, 0);
        valueByPriority.put(PriorityLevel.VERY_LOW, 1);
        valueByPriority.put(PriorityLevel.HIGHEST, 2);

        Set entries = valueByPriority.keySet();

        Iterator it = entries.iterator();

        while (it.hasNext()) {
            Object obj = it.next();
            priorityByValue.append((int) valueByPriority.get(obj), obj);
        }
    }

    public static int toValue(PriorityLevel priority) {
        Integer value = (Integer) valueByPriority.get(priority);

        if (value == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }

        return value;
    }

    /**
     * For example, toPriority(2) returns HIGHEST, while toPriority(3) finds no entry and throws
     * IllegalArgumentException.
     */
    public static PriorityLevel toPriority(int value) {
        PriorityLevel priority = (PriorityLevel) priorityByValue.get(value);

        if (priority == null) {
            throw new IllegalArgumentException(HashUtils.concat(value, "Unknown Priority for value "));
        }

        return priority;
    }
}
