/*
 * Gives access to the query text field inside AppCompat's SearchView. It reads the library's
 * private mSearchSrcTextView field through reflection and caches the field's value after the first
 * successful lookup.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

import java.lang.reflect.Field;

public class ColorSearchView extends SearchView {
    private SearchAutoComplete searchSrcText;
    private boolean textEnabled = true;
    
    public ColorSearchView(Context context) {
        super(context);
    }

    public ColorSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorSearchView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final SearchAutoComplete getSearchSrcTextView() {
        // The cache stays null until a lookup succeeds, so after a failure the next call tries the
        // reflection again.
        if(this.searchSrcText == null){
            try {
                Class searchViewClass = Class.forName("androidx.appcompat.widget.SearchView");
                Field mSearchSrcTextViewField = searchViewClass.getDeclaredField("mSearchSrcTextView");
                // The field is private, so it must be made accessible before it can be read.
                mSearchSrcTextViewField.setAccessible(true);
                searchSrcText = (SearchAutoComplete) mSearchSrcTextViewField.get(this);
                return searchSrcText;
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return this.searchSrcText;
        }
    }
}
