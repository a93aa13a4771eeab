/*
 * Runs a search in an AsyncTask. onPreExecute, on the UI thread, shows the progress view, hides
 * the empty and list views, and clears searchDone. doInBackground reads activity.adapter, stores
 * the database's results into it, and posts SearchTaskCompleteRunnable through activity.handler so
 * the display is updated on the main thread. activity.adapter must be set before the task
 * executes.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.bridania.baby.SearchActivity;

/**
 * Background search task.
 */
public final class SearchTask extends AsyncTask {

  final SearchActivity activity;

  public SearchTask(SearchActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  protected final Object doInBackground(Object... arg0) {
    // Run the search off the main thread
    SearchResultAdapter adapter = activity.adapter;
    System.currentTimeMillis();
    // Results are assigned from the worker thread, before the main thread is told to show them.
    adapter.results = adapter.database.searchEvents(
        adapter.context.getResources(), adapter.query, adapter.queryLabel);

    // Post back to main thread when done
    activity.handler.post(new SearchTaskCompleteRunnable(this));
    return 0;
  }

  @Override
  protected final void onPreExecute() {
    activity.progressView.setVisibility(View.VISIBLE);
    activity.emptyView.setVisibility(View.GONE);
    activity.listView.setVisibility(View.GONE);
    activity.searchDone = false;
  }

}
