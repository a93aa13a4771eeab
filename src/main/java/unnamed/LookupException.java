package unnamed;

/**
 * Thrown by TextLookup.lookupOrThrow when a key has no value.
 */
public class LookupException extends Exception {
}
