/*
 * Two-way lookup between Priority constants and the integers 0, 1 and 2, built once when the
 * class loads. toValue and toPriority throw for anything not in the table instead of returning
 * null.
 */
package app.recorder.priority;

import com.google.android.datatransport.Priority;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public abstract class PriorityMapping
{
    public static final SparseArray priorityByValue = new SparseArray();
    public static final HashMap valueByPriority = new HashMap();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        Set entries = valueByPriority.keySet();

        Iterator it = entries.iterator();

        while (it.hasNext()) {
            Object obj = it.next();
            priorityByValue.append((int) valueByPriority.get(obj), obj);
        }
    }

    public static int toValue(Priority priority) {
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
    public static Priority toPriority(int value) {
        Priority priority = (Priority) priorityByValue.get(value);

        if (priority == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }

        return priority;
    }
}
