// Stand-in for aiCharts' ObservableArrayList (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import java.util.ArrayList;

/**
 * A list that tells its listener of each item added and of clearing; onAdd may check an item
 * before it goes in.
 */
public class ObservableArrayList extends ArrayList<Object> {
    private final ChangeListener listener;

    public ObservableArrayList(ChangeListener listener) {
        this.listener = listener;
    }

    protected void onAdd(Object object) {
    }

    @Override
    public boolean add(Object object) {
        onAdd(object);
        super.add(object);
        listener.onChanged(null, object);
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        listener.onChanged(null, null);
    }
}
