package color.support.compat;

import androidx.fragment.app.al;

/**
 * Declares no members; all behaviour comes from al.
 */
public abstract class ColorFragment extends al {
}
