package color.support.compat;

import androidx.fragment.app.Fragment;

/**
 * Declares no members; all behaviour comes from Fragment.
 */
public abstract class ColorFragment extends Fragment {
}
