/*
 * Pins the three TriState decisions to run, handle and not delay, which subclasses cannot
 * override.
 */
package app.plot.setup;

import state.TriState;

public abstract class DefaultTriState implements TriState {
  /**
   * Both bounds are inclusive: 4 and 9 pass, 3 and 10 fail.
   */
  public static boolean isInRange(long battery_value) {
    return battery_value >= 4 && battery_value <= 9;
  }

  @Override
  public final boolean shouldRun() {
    return true;
  }

  @Override
  public final boolean shouldNotHandle() {
    return false;
  }

  @Override
  public final boolean shouldDelay() {
    return false;
  }
}
