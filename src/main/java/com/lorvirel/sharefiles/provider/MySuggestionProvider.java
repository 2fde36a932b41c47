/*
 * Stores recent search queries as two-line suggestions under this authority, which must match the
 * provider's manifest entry.
 */
package com.lorvirel.sharefiles.provider;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public MySuggestionProvider() {
        setupSuggestions("com.lorvirel.sharefiles.MySuggestionProvider", DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES);
    }
}
