package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ObfuscatedPreferences
{
    private SharedPreferences preferences;
    private StringObfuscator obfuscator;
    SharedPreferences.Editor editor;

    public ObfuscatedPreferences(SharedPreferences preferences, StringObfuscator obfuscator) {
        this.preferences = preferences;
        this.obfuscator = obfuscator;
        editor = null;
    }

    public final void putString(String key, String value) {
        // The editor is created on first write and reused, so later puts are staged on the same
        // editor.
        if (editor == null) {
            editor = preferences.edit();
        }
        String obfuscatedValue = obfuscator.obfuscate(value);
        editor.putString(key, obfuscatedValue);
    }

    public final String getString(String key, String defValue) {
        String value = preferences.getString(key, null);
        if (value != null) {
            try {
                return obfuscator.unobfuscate(value);
            } catch (InvalidValueException e) {
                // Only the key is logged, not the stored value.
                Log.w("PreferenceObfuscator", "Validation error while reading preference: " + key);
            }
        }
        return defValue;
    }

    /**
     * Encode a URL segment with special chars replaced.
     */
    public static String urlEncode(String unescaped, String encoding)
    {
        try {
            // URLEncoder turns spaces into "+", and these are replaced with %20, so "a b" becomes
            // "a%20b". A literal "+" has already been encoded as %2B, so it is not affected.
            return URLEncoder.encode(unescaped, encoding).replace("+","%20");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("URL encoding failed for: " + unescaped);
        }
    }

    private ObfuscatedPreferences() {}
}
