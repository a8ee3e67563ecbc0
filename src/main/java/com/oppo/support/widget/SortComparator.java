package com.oppo.support.widget;

import java.util.Comparator;

/**
 * Orders names as the index lists them: by the default locale's collation.
 */
final class SortComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return OppoTouchSearchView.collator.compare(String.valueOf(first), String.valueOf(second));
    }
}
