package unnamed;

/**
 * Interface for components that associate strings based on a string key value. 
 */
public interface TextLookup
{
    /**
     * Look up the value associated with the specified key.
     *
     * @param key   the key of the value requested
     * @return      the value associated with the key
     */
    String lookup(String key);

    /**
     * Look up the value associated with the specified key.
     *
     * @param key                   the key of the value requested
     * @return                      the value associated with the key
     * @throws LookupException      if the lookup fails
     */
    String lookupOrThrow(String key) throws LookupException;
}
