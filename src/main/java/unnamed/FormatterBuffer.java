package unnamed;

import java.util.Formatter;

/**
 * Formatting state a NumberPicker reuses for every value: one argument slot and a Formatter that
 * writes into builder, so that no garbage is allocated per update.
 */
public final class FormatterBuffer {

    public final StringBuilder builder = new StringBuilder();
    public final Formatter formatter = new Formatter(builder);
    public final Object[] formatArgs = new Object[1];
}
