/*
 * Stores what the dialog will show as the setters are called, then builds it in installContent,
 * which must run after them. installContent inflates the dialog layout and fills the title,
 * content, custom and button panels in that order, hiding each panel left with nothing to show.
 * All three buttons share one ButtonClickListener, and a listener passed to setButton is wrapped
 * into a message on the handler. setTitle and setMessage also update their views once
 * installContent has found them.
 */
package color.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import color.support.v7.R;
import color.support.v7.internal.widget.ButtonBarLayout;

/**
 * Holds what an alert dialog shows (title, icon, message, list, custom view and up to three
 * buttons) and puts it into the dialog's layout when the dialog is created.
 */
public class AlertController {
    private final Context context;
    final AppCompatDialog dialog;
    private final Window window;
    /**
     * Delivers the button messages, and dismisses the dialog on message 1.
     */
    final ButtonHandler handler;

    /**
     * Copied onto the list view in setupContent before its adapter is set; this false default
     * overrides the list's own true.
     */
    public boolean recycleOnMeasure;
    public int listLayoutId = R.layout.alert_select_list;
    public int multiChoiceItemLayout = R.layout.select_dialog_multichoice_material;
    public int singleChoiceItemLayout = R.layout.select_dialog_singlechoice_material;
    public ListAdapter adapter;
    /**
     * -1 means none; only values above -1 are checked and scrolled to.
     */
    public int checkedItem = -1;
    /**
     * The list is shown only when both it and adapter are set.
     */
    public RecycleListView listView;
    ScrollView scrollView;
    public boolean isSingleChoice;
    public boolean isMultiChoice;
    public boolean cancelable;
    /**
     * Set by the builder; the button bar then always stacks its buttons.
     */
    boolean stacked;

    Button positiveButton;
    Button negativeButton;
    Button neutralButton;
    Message positiveMessage;
    Message negativeMessage;
    Message neutralMessage;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private CharSequence neutralText;
    private Drawable positiveIcon;
    private Drawable negativeIcon;
    private Drawable neutralIcon;

    private CharSequence title;
    private CharSequence message;
    private View customTitle;
    private Drawable icon;
    private int iconId;
    private View view;
    private int viewLayoutId;
    private boolean viewSpacingSpecified;
    private int viewSpacingLeft;
    private int viewSpacingTop;
    private int viewSpacingRight;
    private int viewSpacingBottom;
    private int gravity;

    private TextView titleView;
    private TextView messageView;

    public AlertController(Context context, AppCompatDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        this.handler = new ButtonHandler(dialog);
        // The dialog's own title bar is dropped because the layout has its own title panel; a
        // window feature must be requested before setContentView, which installContent calls
        // later.
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Shows or hides the top and bottom indicators by whether the view can scroll further up or
     * down.
     */
    static void applyScrollIndicators(View view, View top, View bottom) {
        if (top != null) {
            // INVISIBLE rather than GONE keeps the indicators' space, so the layout does not shift
            // as they toggle.
            top.setVisibility(view.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        }
        if (bottom != null) {
            bottom.setVisibility(view.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void installContent() {
        // Must come first, since every findViewById below looks in this layout.
        dialog.setContentView(R.layout.support_alert_dialog);
        setupTitle((ViewGroup) window.findViewById(R.id.top_panel));
        setupContent((ViewGroup) window.findViewById(R.id.content_panel));
        setupCustom((FrameLayout) window.findViewById(R.id.custom_panel));
        setupButtons((ButtonBarLayout) window.findViewById(R.id.button_bar));
        // A gravity of 0 leaves the window's default in place.
        if (gravity != 0) {
            window.setGravity(gravity);
        }
    }

    public void setCustomTitle(View customTitle) {
        this.customTitle = customTitle;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        // Before installContent, titleView is null and the title is only stored for setupTitle.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setIcon(Drawable icon) {
        // Each setIcon clears the other form, so only the last one set is used.
        this.icon = icon;
        this.iconId = 0;
    }

    public void setIcon(int iconId) {
        this.icon = null;
        this.iconId = iconId;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * A null message makes one from the listener, sent to the handler on a click.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener,
            Message msg, Drawable icon) {
        // An explicit message takes precedence, and the listener is then ignored; the wrapped
        // message carries the button constant as its what and the listener as its object.
        if (msg == null && listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveText = text;
                positiveMessage = msg;
                positiveIcon = icon;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeText = text;
                negativeMessage = msg;
                negativeIcon = icon;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralText = text;
                neutralMessage = msg;
                neutralIcon = icon;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    public void setView(View view) {
        // This also clears any layout id and spacing, which is why the five-argument form calls it
        // before setting its own spacing.
        this.view = view;
        this.viewLayoutId = 0;
        this.viewSpacingSpecified = false;
    }

    public void setView(View view, int left, int top, int right, int bottom) {
        setView(view);
        this.viewSpacingSpecified = true;
        this.viewSpacingLeft = left;
        this.viewSpacingTop = top;
        this.viewSpacingRight = right;
        this.viewSpacingBottom = bottom;
    }

    public void setView(int layoutResId) {
        this.view = null;
        this.viewLayoutId = layoutResId;
        this.viewSpacingSpecified = false;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    private void setupTitle(ViewGroup topPanel) {
        // A custom title replaces the whole top panel, so title and icon are ignored and titleView
        // stays null.
        if (customTitle != null) {
            topPanel.removeAllViews();
            topPanel.addView(customTitle);
            return;
        }
        titleView = (TextView) topPanel.findViewById(R.id.alert_title);
        titleView.setText(title);
        ImageView iconView = (ImageView) topPanel.findViewById(android.R.id.icon);
        // A resource id wins over a drawable. The panel is hidden only when there is neither an
        // icon nor a title, so a title alone keeps its text without an icon.
        if (iconId != 0) {
            iconView.setImageResource(iconId);
        } else if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(title)) {
                topPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The message sits above the list, so both can show.
     */
    private void setupContent(ViewGroup contentPanel) {
        scrollView = (ScrollView) contentPanel.findViewById(R.id.scroll_view);
        messageView = (TextView) contentPanel.findViewById(android.R.id.message);
        View top = contentPanel.findViewById(R.id.scroll_indicator_up);
        View bottom = contentPanel.findViewById(R.id.scroll_indicator_down);
        if (message != null) {
            messageView.setText(message);
            // With a message, the indicators follow the message's scroll view, and the list gets
            // no indicator listener.
            scrollView.setOnScrollChangeListener(new ScrollChangeListener(this, top, bottom));
            // Posted so the first check runs after layout, when the scroll view has sizes to test
            // canScrollVertically against.
            scrollView.post(new ScrollPostRunnable(this, top, bottom));
        } else {
            scrollView.setVisibility(View.GONE);
        }
        if (listView != null && adapter != null) {
            listView.recycleOnMeasure = recycleOnMeasure;
            listView.setAdapter(adapter);
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            // Placed just after the message. A height of 0 with weight 1 gives the list whatever
            // height the panel has left.
            contentPanel.addView(listView, contentPanel.indexOfChild(scrollView) + 1,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            // Without a message, the list drives the same indicators, first checked after layout
            // as above.
            if (message == null) {
                listView.setOnScrollListener(new ScrollListener(this, top, bottom));
                listView.post(new ScrollDeferredRunnable(this, top, bottom));
            }
        } else if (message == null) {
            contentPanel.setVisibility(View.GONE);
        }
    }

    private void setupCustom(FrameLayout customPanel) {
        View custom = view;
        // A view set directly wins over a layout id. Inflating with the panel as parent but not
        // attaching yields its XML layout params, which the params passed below then replace.
        if (custom == null && viewLayoutId != 0) {
            custom = LayoutInflater.from(context).inflate(viewLayoutId, customPanel, false);
        }
        if (custom == null) {
            customPanel.setVisibility(View.GONE);
            return;
        }
        customPanel.addView(custom, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Without spacing, the panel keeps the padding from its layout.
        if (viewSpacingSpecified) {
            customPanel.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
        }
    }

    private void setupButtons(ButtonBarLayout buttonBar) {
        View.OnClickListener listener = new ButtonClickListener(this);
        positiveButton = setupButton(android.R.id.button1, positiveText, positiveIcon, listener);
        negativeButton = setupButton(android.R.id.button2, negativeText, negativeIcon, listener);
        neutralButton = setupButton(android.R.id.button3, neutralText, neutralIcon, listener);
        if (stacked) {
            buttonBar.setStacked();
        }
        // The bar is hidden only when all three buttons are gone.
        if (positiveButton.getVisibility() == View.GONE && negativeButton.getVisibility() == View.GONE
                && neutralButton.getVisibility() == View.GONE) {
            buttonBar.setVisibility(View.GONE);
        }
    }

    private Button setupButton(int id, CharSequence text, Drawable icon, View.OnClickListener listener) {
        Button button = (Button) window.findViewById(id);
        button.setOnClickListener(listener);
        // A button shows if it has text or an icon; an icon-only button gets empty text and its
        // icon at the start side.
        if (TextUtils.isEmpty(text) && icon == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        }
        return button;
    }

    /**
     * The list that AlertParams inflates from listLayoutId.
     */
    public static class RecycleListView extends ListView {
        /**
         * Default for lists built outside this controller; setupContent overwrites it with the
         * controller's recycleOnMeasure.
         */
        boolean recycleOnMeasure = true;

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean recycleOnMeasure() {
            return recycleOnMeasure;
        }
    }
}
