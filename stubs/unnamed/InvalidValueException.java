package unnamed;

/**
 * Stands in for ValidationException of Google's Licensing Verification Library, compiled into the
 * app under this name: a stored value that does not unobfuscate.
 */
public class InvalidValueException extends Exception {
}
