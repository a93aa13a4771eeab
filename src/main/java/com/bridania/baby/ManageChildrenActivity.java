/*
 * Shows the list of children in a drag-sortable TouchListView, with a "+" button to add one and an
 * item click listener. A drop moves the row inside the adapter's in-memory rows, then writes the
 * index of every row to the database, keyed by each child's two uuid halves. A needsReload flag,
 * set on pause and stop, makes the next start or resume refresh the adapter once.
 */
package com.bridania.baby;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.util.TouchListView;

import unnamed.AddChildClickListener;
import unnamed.ChildRowAdapter;
import unnamed.EventRow;
import unnamed.ManageChildrenItemClickListener;
import unnamed.DropListener;

/**
 * Lists the children and lets them be reordered by dragging. The drop listener reports the old and
 * new index through onDrop.
 */
public class ManageChildrenActivity extends MyActivity implements
        DropListener {
    private ListView listView;
    private ChildRowAdapter adapter;
    private boolean needsReload = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.children);

        listView = (ListView) this.findViewById(R.id.childrenList);
        // The last flag is true when the "age" preference is "0" or missing, since "0" is also the
        // default.
        adapter = new ChildRowAdapter(getCursor(), this,
                64, false,
                true, "0".equals(defaultPrefs.getString("age", "0")));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ManageChildrenItemClickListener(this));
        ((TouchListView) listView).setDropListener(this);

        Button button = (Button) findViewById(R.id.button);
        button.setText("+");
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new AddChildClickListener(this));

        TextView title = (TextView) this.findViewById(R.id.title_big);
        title.setText(R.string.top_kids);

        ImageView icon = (ImageView) this.findViewById(R.id.icon_big);
        icon.setImageResource(R.drawable.manage_kids1);
    }

    @Override
    public final void onDrop(int from, int to) {
        // Update adapter.
        ChildRowAdapter adapter = this.adapter;
        // Both indices must lie inside the rows; an out-of-range drop leaves the order as it was.
        // For rows A, B, C, a drop from 0 to 2 gives B, C, A.
        if (adapter.rows.size() > from && adapter.rows.size() > to) {
            EventRow moved = (EventRow) adapter.rows.remove(from);
            adapter.rows.add(to, moved);
            adapter.notifyDataSetChanged();
        }

        // Update record orders
        int count = this.adapter.getCount();
        long[] ids = new long[count];
        long[] ids1 = new long[count];
        int[] pos = new int[count];
        for (int i = 0; i < count; i++) {
            EventRow row = (EventRow) this.adapter.rows.get(i);
            ids[i] = row.uuidLeast;
            ids1[i] = row.uuidMost;
            pos[i] = i;
        }
        database.saveChildOrder(ids, ids1, pos);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onResume both check the flag, so a start followed by a resume refreshes only
        // once.
        if (needsReload) {
            adapter.refresh();
            needsReload = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        needsReload = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsReload) {
            adapter.refresh();
            needsReload = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        needsReload = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
