/*
 * Checks searching stores by keyword. The ACTION_SEARCH query becomes the header, matching stores
 * fill storeList, and the keyword is saved as a recent suggestion. A keyword with no stores shows
 * a no-data toast, and the side menu can clear suggestions after confirmation. Suggestions are
 * read back from StoreSuggestionProvider through the content resolver. A new search intent
 * delivered to the running screen replaces both the header and the list.
 */
package com.meldaro.mobile.zanlife.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.widget.TextView;

import com.meldaro.AppTest;
import com.meldaro.mobile.zanlife.R;
import com.meldaro.mobile.zanlife.provider.StoreSuggestionProvider;
import com.meldaro.mobile.zanlife.vo.SimpleStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchableActivityTest extends AppTest {

	private static Intent search(String keyword) {
		// Builds the intent a search delivers, with the keyword under SearchManager.QUERY.
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, keyword);
	}

	private List<String> suggestions() {
		List<String> queries = new ArrayList<String>();
		// Queries the provider's suggestion path with an empty selection argument; the tests
		// expect this to list every saved keyword.
		Uri uri = Uri.parse("content://" + StoreSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		// try-with-resources closes the cursor once all rows are read.
		try (Cursor c = app.getContentResolver().query(uri, null, null, new String[] {""}, null)) {
			while (c.moveToNext()) {
				queries.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
			}
		}
		return queries;
	}

	/**
	 * Takes a MainActivity, so a SearchableActivity is accepted here as its subclass.
	 */
	private static List<String> names(MainActivity screen) {
		List<String> names = new ArrayList<String>();
		for (SimpleStore store : screen.storeList) {
			names.add(store.name);
		}
		return names;
	}

	@Test
	public void listsTheStoresMatchingTheKeywordShowsItAndKeepsItAsASuggestion() throws Exception {
		ActivityController<SearchableActivity> controller = Robolectric.buildActivity(SearchableActivity.class, search("Road")).setup();
		SearchableActivity screen = controller.get();
		assertEquals("Road", ((TextView) screen.findViewById(R.id.headerTextView)).getText().toString());
		assertTrue(waitFor(() -> screen.storeList.size() == 2));
		// Only two stores match "Road", and they arrive in this order.
		assertEquals(List.of("Nanjing Road Fashion House", "Huaihai Road Shoes"), names(screen));
		assertTrue(waitFor(() -> suggestions().contains("Road")));

		// A new intent on the same activity changes the header at once and reloads the list for
		// the new keyword.
		controller.newIntent(search("Tea"));
		assertEquals("Tea", ((TextView) screen.findViewById(R.id.headerTextView)).getText().toString());
		assertTrue(waitFor(() -> names(screen).equals(List.of("Yu Garden Tea House", "Longjing Tea Shop"))));
	}

	@Test
	public void keywordWithoutStoresSaysNoData() throws Exception {
		SearchableActivity screen = launch(SearchableActivity.class, search("Zeppelin"));
		assertTrue(waitFor(() -> app.getString(R.string.no_data).equals(toast())));
		assertEquals(0, screen.storeList.size());
	}

	@Test
	public void clearSuggestionsInTheMenuEmptiesThemOnlyAfterYes() throws Exception {
		SearchableActivity screen = launch(SearchableActivity.class, search("Books"));
		assertTrue(waitFor(() -> suggestions().equals(List.of("Books"))));
		ListFragment menu = (ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.menu_frame);

		// The menu item at position 3 opens the clear-suggestions confirmation.
		shadowOf(menu.getListView()).performItemClick(3);
		AlertDialog confirm = dialog();
		assertEquals(app.getString(R.string.confirm_clear_store_suggestions), message(confirm));
		// The negative button keeps the suggestions; the positive one clears them and shows the
		// done toast.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(List.of("Books"), suggestions());

		shadowOf(menu.getListView()).performItemClick(3);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(app.getString(R.string.clear_done), toast());
		assertEquals(List.of(), suggestions());
	}
}
