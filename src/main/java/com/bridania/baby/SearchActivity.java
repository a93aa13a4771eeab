package com.bridania.baby;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.SearchResultAdapter;
import unnamed.SearchTask;
import unnamed.TimeEntry;

/**
 * The entries whose notes or type name hold the search text (the SEARCH intent's query): a
 * SearchTask fills the adapter off the UI thread, and a tapped result opens its entry as the day
 * list does.
 */
public class SearchActivity extends MyActivity implements AdapterView.OnItemClickListener
{
	public SearchResultAdapter adapter;
	public Handler handler;
	public View progressView;
	public View emptyView;
	public ListView listView;
	// set once the running search has delivered its results
	public boolean searchDone;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		((ImageView) findViewById(R.id.icon_big)).setImageResource(android.R.drawable.ic_menu_search);
		progressView = findViewById(R.id.progressLayout);
		emptyView = findViewById(R.id.empty);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		handler = new Handler();
		search();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		search();
	}

	// a new adapter for the intent's query, filled by a SearchTask
	private void search()
	{
		String query = getIntent().getStringExtra(SearchManager.QUERY);
		if (query == null)
		{
			query = "";
		}
		((TextView) findViewById(R.id.title_big)).setText(getString(R.string.search_title, query));
		adapter = new SearchResultAdapter(database, this, query);
		listView.setAdapter(adapter);
		new SearchTask(this).execute();
	}

	/**
	 * The search is done: the results show, or the empty view when there are none.
	 */
	public void showResults()
	{
		progressView.setVisibility(View.GONE);
		if (adapter.getCount() == 0)
		{
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		TimeEntry e = (TimeEntry) adapter.getItem(position);
		startActivityForResult(e.createIntent(this, database), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 21 closes the whole chain of screens; an entry saved or deleted (19) is searched again
		if (resultCode == 21)
		{
			setResult(21, data);
			finish();
		}
		else if (resultCode == 19)
		{
			search();
		}
	}
}
