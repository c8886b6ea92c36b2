/*
 * Fragment navigation helpers: one empties a FragmentManager, and two start transactions with
 * paired slide animations. The animated helpers return an uncommitted transaction, so the caller
 * must add or replace fragments and commit it.
 */
package app.analytics;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravevex.sticky.R;

import java.util.ArrayList;
import java.util.Collection;

public final class FragmentTransactions {
    public static final void clearStack(final FragmentManager fm) {
        try {
            if (fm != null) {
                if (fm.getBackStackEntryCount() > 0) {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, but the pop is
                    // only enqueued, not run at once.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                boolean isEmpty = false;
                Collection<Fragment> fragments = fm.getFragments();
                if (fragments == null || fragments.isEmpty()) {
                    isEmpty = true;
                }
                if (!isEmpty) {
                    final Iterable<Fragment> fragmentList = fm.getFragments();
                    final Collection<Object> list = new ArrayList<Object>();
                    // Popping does not remove fragments added outside the back stack, so each
                    // fragment still listed is removed in its own committed transaction.
                    for (final Fragment fragment : fragmentList) {
                        final FragmentTransaction transaction = fm.beginTransaction();
                        transaction.remove(fragment);
                        list.add(transaction.commit());
                    }
                }
            }
        }
        catch (Exception ex) {
            // Errors are logged and swallowed, for example the IllegalStateException commit throws
            // once the host has saved its state.
            Log.d("clearStack", ex.toString());
        }
    }

    public static final FragmentTransaction transactionAnimatedFromLeft(final FragmentManager fragmentManager) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The pop animations are the right-side pair, so going back slides opposite to the forward
        // move.
        transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
        return transaction;
    }

    public static final FragmentTransaction transactionAnimatedFromRight(final FragmentManager fragmentManager) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_left_enter, R.anim.slide_left_exit);
        return transaction;
    }
}
