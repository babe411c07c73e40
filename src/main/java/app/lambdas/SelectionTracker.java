/*
 * Contract for an int range: minimum, maximum and current value with setters, plus an animating
 * flag.
 */
package app.lambdas;

public interface SelectionTracker {
    public void setMin(int value);

    public void setMax(int value);

    public int getMin();

    public void setCurrent(int value);

    public int getCurrent();

    public boolean isAnimating();

    public int getMax();
}
