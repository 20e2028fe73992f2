// Stand-in for com.google.android.libraries.places.api.model.Place (Places SDK), which can't be had
// here (its dependencies don't resolve). The app only holds the place it gets back from
// Autocomplete and reads nothing from it.
package com.google.android.libraries.places.api.model;

import java.io.Serializable;

public class Place implements Serializable {
}
