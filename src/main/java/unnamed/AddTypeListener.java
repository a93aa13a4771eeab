/*
 * Callbacks from AddTypeDialog: onAdd or onUpdate on OK, chosen by edit mode, and onIconClick.
 */
package unnamed;

public interface AddTypeListener {

    void onAdd(String name, boolean timed, String iconUri);
    void onUpdate(String name, boolean timed, String iconUri);
    void onIconClick();
}
