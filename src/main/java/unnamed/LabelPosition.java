package unnamed;

/**
 * Switches on this enum go through SwitchMaps, which maps each constant by name.
 */
public enum LabelPosition
{
    Outside, Center, Inside;
}
