package color.support.v7.app;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The items of a single-choice list, one text row each.
 */
final class SingleChoiceAdapter extends ArrayAdapter<CharSequence> {

    SingleChoiceAdapter(Context context, int layoutId, CharSequence[] items) {
        super(context, layoutId, android.R.id.text1, items);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
