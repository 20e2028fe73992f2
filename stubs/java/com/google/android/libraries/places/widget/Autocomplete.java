// Stand-in for com.google.android.libraries.places.widget.Autocomplete (Places SDK), which can't be
// had here (its dependencies don't resolve). Reads the chosen place back from a result intent.
package com.google.android.libraries.places.widget;

import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;

public final class Autocomplete {

    private static final String EXTRA_PLACE = "place";

    private Autocomplete() {
    }

    /** The place carried by an autocomplete result intent, or null when it carries none. */
    public static Place getPlaceFromIntent(Intent data) {
        return (Place) data.getSerializableExtra(EXTRA_PLACE);
    }
}
