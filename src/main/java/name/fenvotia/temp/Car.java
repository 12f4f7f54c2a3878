/*
 * Declares a single no-argument action that implementations carry out through run.
 */
package name.fenvotia.temp;

public interface Car {
    void run();
}
