// Small working replacement for MPAndroidChart (not served by any registry here), written from this app's calls.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;

/** Names axis position i with the i-th label. */
public class IndexAxisValueFormatter extends ValueFormatter {
    private final ArrayList<String> labels;

    public IndexAxisValueFormatter(Collection<String> labels) {
        this.labels = new ArrayList<>(labels);
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
