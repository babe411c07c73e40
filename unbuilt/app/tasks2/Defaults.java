/*
 * Exposes InputDefaults.DEFAULT through a shorter static field.
 */
package app.tasks2;

public abstract class Defaults {
    public static final InputDefaults DEFAULT = InputDefaults.DEFAULT;
}
