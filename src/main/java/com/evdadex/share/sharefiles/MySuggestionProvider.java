package com.evdadex.share.sharefiles;

import android.content.SearchRecentSuggestionsProvider;

/** Recent queries of the nearby module's search screen, under the authority and mode it saves them with. */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public MySuggestionProvider() {
        setupSuggestions("com.evdadex.share.sharefiles.MySuggestionProvider", DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES);
    }
}
