/*
 * Wraps a fragment transaction begun on a given FragmentManager and forwards most builder calls to
 * that delegate. Public overrides route through matching *Internal methods, which call the
 * delegate and return the wrapper as FragmentTransactionWrapper, so chained calls keep access to
 * the extra helpers. commitSafely adds an unnamed back stack entry when the delegate allows one
 * and then commits allowing state loss. showOrAdd chooses show or add from the fragment's current
 * state. Only the delegate's commit applies the recorded operations, and a transaction may be
 * committed only once.
 */
package app.fragment;

import android.view.View;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentTransactionWrapper extends FragmentTransaction {

    /**
     * Holds the real transaction that records every forwarded operation. It is public, so callers
     * can also queue changes on it directly.
     */
    public final FragmentTransaction delegate;

    /**
     * Begins the delegate transaction at construction, so each wrapper covers exactly one
     * transaction.
     */
    public FragmentTransactionWrapper(FragmentManager manager) {
        super();
        this.delegate = manager.beginTransaction();
    }

    /**
     * If disallowAddToBackStack was never called, the change goes onto the back stack so Back
     * reverses it. Otherwise it is committed without an entry. Both paths use
     * commitAllowingStateLoss, so a commit after the host saved its state does not throw, but the
     * change can be lost when that state is restored.
     */
    public void commitSafely() {
        if (isAddToBackStackAllowed()) {
            // The back stack entry must be requested before the commit, because the framework
            // rejects changes to a transaction once it is committed.
            addToBackStackInternal(null);
            commitAllowingStateLoss();
        }else{
            commitAllowingStateLoss();
        }
    }

    @Override
    public FragmentTransaction add(@IdRes int containerViewId, Fragment fragment) {
        return addInternal(containerViewId, fragment);
    }

    @Override
    public FragmentTransaction addSharedElement(View sharedElement, String name) {
        return addSharedElementInternal(sharedElement, name);
    }

    @Override
    public FragmentTransaction addToBackStack(@Nullable String name) {
        return addToBackStackInternal(name);
    }

    @Override
    public FragmentTransaction attach(Fragment fragment) {
        return attachInternal(fragment);
    }

    /**
     * Returns the delegate's back stack entry id if addToBackStack was called, otherwise a
     * negative number.
     */
    @Override
    public int commit() {
        return delegate.commit();
    }

    @Override
    public int commitAllowingStateLoss() {
        return delegate.commitAllowingStateLoss();
    }

    @Override
    @Deprecated
    public void commitNow() {
    }

    @Override
    @Deprecated
    public void commitNowAllowingStateLoss() {
    }

    @Override
    public FragmentTransaction detach(Fragment fragment) {
        return detachInternal(fragment);
    }

    /**
     * Afterwards isAddToBackStackAllowed returns false, which makes commitSafely skip the back
     * stack. The framework throws if addToBackStack was already called on the delegate.
     */
    @Override
    public FragmentTransaction disallowAddToBackStack() {
        return disallowAddToBackStackInternal();
    }

    @Override
    public FragmentTransaction hide(Fragment fragment) {
        return hideInternal(fragment);
    }

    /**
     * commitSafely reads this to decide whether to add a back stack entry.
     */
    @Override
    public boolean isAddToBackStackAllowed() {
        return delegate.isAddToBackStackAllowed();
    }

    /**
     * Reflects only the operations queued on the delegate.
     */
    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public FragmentTransaction remove(Fragment fragment) {
        return removeInternal(fragment);
    }

    @Override
    public FragmentTransaction replace(@IdRes int containerViewId, Fragment fragment) {
        return replaceInternal(containerViewId, fragment);
    }

    @NonNull
    @Override
    public FragmentTransaction runOnCommit(@NonNull Runnable runnable) {
        return null;
    }

    @Override
    public FragmentTransaction setAllowOptimization(boolean allowOptimization) {
        return null;
    }

    @Override
    public FragmentTransaction setBreadCrumbShortTitle(@StringRes int res) {
        return setBreadCrumbShortTitleInternal(res);
    }

    @Override
    public FragmentTransaction setBreadCrumbTitle(CharSequence text) {
        return setBreadCrumbTitleInternal(text);
    }

    @Override
    public FragmentTransaction setBreadCrumbShortTitle(CharSequence text) {
        return setBreadCrumbShortTitleInternal(text);
    }

    @Override
    public FragmentTransaction setBreadCrumbTitle(@StringRes int res) {
        return setBreadCrumbTitleInternal(res);
    }

    /**
     * The framework applies custom animations only to operations queued after this call, so set
     * them before add, replace, show or hide.
     */
    @Override
    public FragmentTransaction setCustomAnimations(@AnimRes int enter, @AnimRes int exit) {
        return setCustomAnimationsInternal(enter, exit);
    }

    /**
     * Pop animations run when this transaction is reversed from the back stack.
     */
    @Override
    public FragmentTransaction setCustomAnimations(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        return setCustomAnimationsInternal(enter, exit, popEnter, popExit);
    }

    @NonNull
    @Override
    public FragmentTransaction setPrimaryNavigationFragment(@Nullable Fragment fragment) {
        return null;
    }

    @NonNull
    @Override
    public FragmentTransaction setReorderingAllowed(boolean reorderingAllowed) {
        return null;
    }

    @Override
    public FragmentTransaction setTransition(int transition) {
        return setTransitionInternal(transition);
    }

    @Override
    public FragmentTransaction setTransitionStyle(@StyleRes int styleRes) {
        return setTransitionStyleInternal(styleRes);
    }

    @Override
    public FragmentTransaction show(Fragment fragment) {
        return showInternal(fragment);
    }

    /**
     * Tagged add, so the fragment can later be found by tag.
     */
    @Override
    public FragmentTransaction add(@IdRes int containerViewId, Fragment fragment, @Nullable String tag) {
        return addInternal(containerViewId, fragment, tag);
    }

    /**
     * Returns the wrapper type rather than the base transaction, so a chain can continue into
     * showOrAdd or commitSafely.
     */
    public FragmentTransactionWrapper addInternal(
            @IdRes int containerViewId, Fragment fragment, @Nullable String tag) {
        delegate.add(containerViewId, fragment, tag);
        return this;
    }

    @Override
    public FragmentTransaction add(Fragment fragment, String tag) {
        return addInternal(fragment, tag);
    }

    /**
     * Adds a fragment without a container view, identified only by its tag.
     */
    public FragmentTransactionWrapper addInternal(Fragment fragment, String tag) {
        delegate.add(fragment, tag);
        return this;
    }

    @Override
    public FragmentTransaction replace(@IdRes int containerViewId, Fragment fragment, @Nullable String tag) {
        return replaceInternal(containerViewId, fragment, tag);
    }

    /**
     * Replace removes every fragment in the container before adding this one under the tag.
     */
    public FragmentTransactionWrapper replaceInternal(
            @IdRes int containerViewId, Fragment fragment, @Nullable String tag) {
        delegate.replace(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransactionWrapper addSharedElementInternal(View sharedElement, String name) {
        delegate.addSharedElement(sharedElement, name);

        return this;
    }

    /**
     * A null name gives an unnamed back stack entry, as commitSafely uses.
     */
    public FragmentTransactionWrapper addToBackStackInternal(@Nullable String name) {
        delegate.addToBackStack(name);
        return this;
    }

    public FragmentTransactionWrapper attachInternal(Fragment fragment) {
        delegate.attach(fragment);
        return this;
    }

    public FragmentTransactionWrapper detachInternal(Fragment fragment) {
        delegate.detach(fragment);
        return this;
    }

    public FragmentTransactionWrapper disallowAddToBackStackInternal() {
        delegate.disallowAddToBackStack();
        return this;
    }

    /**
     * A null fragment is ignored and leaves the transaction unchanged, so callers can pass a
     * fragment that may not exist.
     */
    public FragmentTransactionWrapper hideInternal(Fragment fragment) {
        if (fragment != null) {
            delegate.hide(fragment);
        }
        return this;

    }

    public FragmentTransactionWrapper removeInternal(Fragment fragment) {
        delegate.remove(fragment);
        return this;

    }

    public FragmentTransactionWrapper replaceInternal(@IdRes int containerViewId, Fragment fragment) {
        delegate.replace(containerViewId, fragment);
        return this;

    }

    public FragmentTransactionWrapper setBreadCrumbShortTitleInternal(@StringRes int res) {
        delegate.setBreadCrumbShortTitle(res);
        return this;

    }

    public FragmentTransactionWrapper setBreadCrumbShortTitleInternal(CharSequence text) {
        delegate.setBreadCrumbShortTitle(text);
        return this;

    }

    public FragmentTransactionWrapper setBreadCrumbTitleInternal(@StringRes int res) {
        delegate.setBreadCrumbTitle(res);
        return this;

    }

    public FragmentTransactionWrapper setBreadCrumbTitleInternal(CharSequence text) {
        delegate.setBreadCrumbTitle(text);
        return this;

    }

    public FragmentTransactionWrapper setCustomAnimationsInternal(@AnimRes int enter, @AnimRes int exit) {
        delegate.setCustomAnimations(enter, exit);
        return this;
    }

    public FragmentTransactionWrapper setCustomAnimationsInternal(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        delegate.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;

    }

    public FragmentTransactionWrapper setTransitionInternal(int transition) {
        delegate.setTransition(transition);
        return this;


    }

    public FragmentTransactionWrapper setTransitionStyleInternal(@StyleRes int styleRes) {
        delegate.setTransitionStyle(styleRes);
        return this;
    }

    public FragmentTransactionWrapper showInternal(Fragment fragment) {
        delegate.show(fragment);
        return this;
    }

    /**
     * Example: on first use the fragment is not added, so it is added to the container. On a later
     * call, after it was hidden, isAdded is true, so it is shown again. isAdded reflects the
     * fragment's current state, so an add still queued in this uncommitted transaction does not
     * count.
     */
    public FragmentTransactionWrapper showOrAdd(@IdRes int containerViewId, @NonNull Fragment fragment) {
        if (!fragment.isAdded()) {
            addInternal(containerViewId, fragment);
        } else {
            showInternal(fragment);
        }
        return this;
    }

    /**
     * Untagged add into the container. showOrAdd uses this overload.
     */
    public FragmentTransactionWrapper addInternal(@IdRes int containerViewId, Fragment fragment) {
        delegate.add(containerViewId, fragment);
        return this;

    }
}
