package unnamed;

/**
 * Stands in for the Obfuscator interface of Google's Licensing Verification Library, compiled into
 * the app under this name: turns a stored preference value to and from its obfuscated form. Only the
 * interface is here; no obfuscator is written for it.
 */
public interface StringObfuscator {

    String obfuscate(String original);

    String unobfuscate(String obfuscated) throws InvalidValueException;
}
