package color.support.v7.app;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDialog;

import color.support.v7.R;

/**
 * An alert dialog whose content an AlertController lays out; made by SupportAlertDialogBuilder.
 */
public class SupportAlertDialog extends AppCompatDialog {
    final AlertController alert;

    protected SupportAlertDialog(Context context, int theme) {
        super(context, resolveDialogTheme(context, theme));
        alert = new AlertController(getContext(), this, getWindow());
    }

    /**
     * A theme resource is used as given; 0 takes the context theme's alertDialogTheme.
     */
    static int resolveDialogTheme(Context context, int theme) {
        if (((theme >>> 24) & 0xFF) >= 0x01) {
            return theme;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alert.installContent();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        alert.setTitle(title);
    }
}
