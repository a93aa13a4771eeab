package unnamed;

/**
 * Runnable on main thread when search is complete.
 */
final class SearchTaskCompleteRunnable implements Runnable {

  private SearchTask task;
  
  SearchTaskCompleteRunnable(SearchTask task) {
    super();
    this.task = task;
  }
  
  @Override
  public final void run() {
    // Mark the search done and show the results
    task.activity.searchDone = true;
    task.activity.showResults();
  }

}
