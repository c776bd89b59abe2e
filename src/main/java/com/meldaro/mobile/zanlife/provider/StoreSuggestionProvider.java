/*
 * Registers a recent-search suggestion provider that stores past query strings under the fixed
 * authority, set up once in the constructor.
 */
package com.meldaro.mobile.zanlife.provider;

import android.content.SearchRecentSuggestionsProvider;

public class StoreSuggestionProvider extends SearchRecentSuggestionsProvider {
	public StoreSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

	public static final String AUTHORITY = "com.meldaro.mobile.zanlife.provider.StoreSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

}
