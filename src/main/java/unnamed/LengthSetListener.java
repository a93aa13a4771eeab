package unnamed;

/**
 * Receives the length chosen in a length picker.
 */
public interface LengthSetListener {

    void onLengthSet(long millis);
}
