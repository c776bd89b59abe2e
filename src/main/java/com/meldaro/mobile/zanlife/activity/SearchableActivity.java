/*
 * Reuses MainActivity's store list as a search results screen. Each search or view intent, whether
 * at launch or arriving later, puts its query into keyword and shows it in the header. It also
 * records the query in the recent-suggestion provider and reloads the stores.
 */
package com.meldaro.mobile.zanlife.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.widget.TextView;

import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.provider.StoreSuggestionProvider;

public class SearchableActivity extends MainActivity {
	private TextView headerTextView;
	
	private void handleIntent(Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction!=null &&
        		(intentAction.equals(Intent.ACTION_SEARCH) || intentAction.equals(Intent.ACTION_VIEW))) {
            // get the search query from the intent
            keyword = intent.getStringExtra(SearchManager.QUERY);
            headerTextView.setText(keyword);
            // save the query into the most recent suggestions
            SearchRecentSuggestions sug = new SearchRecentSuggestions(this,
                    StoreSuggestionProvider.AUTHORITY, StoreSuggestionProvider.MODE);
            sug.saveRecentQuery(keyword, null);
            // do the search
            loadStores(true);
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headerTextView = (TextView) findViewById(R.id.headerTextView);
		// firstResume is cleared before the launch intent is handled.
		firstResume = false;
		handleIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent keeps getIntent in step with the latest search.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onSearchRequested() {
	    // Opens the search box pre-filled with the current keyword; returning true marks the
	    // request as handled.
	    startSearch(keyword, false, null, false);
	    return true;
	}
}
