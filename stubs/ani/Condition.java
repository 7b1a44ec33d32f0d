/*
 * Stand-in for the animation engine's condition (ani.Condition): decides whether a sound plays.
 */
package ani;

public interface Condition {
    boolean compute();
}
