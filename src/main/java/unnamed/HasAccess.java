/*
 * Interface with a single query for whether night mode is on.
 */
package unnamed;

public interface HasAccess {

    boolean isNightMode();
}
