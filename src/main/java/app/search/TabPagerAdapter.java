package app.search;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.e1_2;
import androidx.fragment.app.v0_2;
import androidx.fragment.app.w0_2;

/**
 * Pager adapter for three fixed search pages, keyed by position: categories, favorites and
 * sightings.
 */
public final class TabPagerAdapter extends h1.a_2
{
    public final v0_2 fragmentManager;
    public androidx.fragment.app.a_2 currentTransaction = null;
    public Fragment currentPrimaryItem = null;
    public boolean transactionInProgress;

    public TabPagerAdapter(w0_2 fragmentManager)
    {
        this.fragmentManager = fragmentManager;
    }
    @Override
    public void a(int position, Object object)
    {
        // One transaction is opened lazily and shared by all calls until b() ends it.
        if (this.currentTransaction == null)
        {
            this.currentTransaction = new androidx.fragment.app.a_2(this.fragmentManager);
        }
        currentTransaction.f((Fragment)object);
        // Drop the primary reference when that fragment is passed here, so h() never deselects it
        // later.
        if (((Fragment)object).equals(this.currentPrimaryItem))
        {
            this.currentPrimaryItem = null;
        }
    }
    @Override
    public void b()
    {
        // The flag stops a nested call from running the same transaction twice. The finally block
        // resets it even if running throws.
        if (this.currentTransaction != null) {
            if (!transactionInProgress)
            {
                try
                {
                    transactionInProgress = true;
                    currentTransaction.e();
                }
                finally
                {
                    transactionInProgress = false;
                }
            }
            // The transaction is cleared in every case, so the next call opens a fresh one.
            this.currentTransaction = null;
        }
    }
    @Override
    public int c()
    {
        // This count must match the cases handled in d(), which are positions 0 to 2.
        return 3;
    }
    @Override
    public Fragment d(ViewGroup container, int position)
    {
        if (this.currentTransaction == null)
        {
            this.currentTransaction = new androidx.fragment.app.a_2(this.fragmentManager);
        }

        final long itemId = (long)position;
        // Reuse a fragment already added for this page, else create and add one
        Fragment fragment = fragmentManager.v("android:switcher:" + container.getId() + ":" + itemId);
        if (fragment != null)
        {
            this.currentTransaction.b(new e1_2(fragment,7));
        }
        else
        {
            switch (position)
            {
            case 0:
                fragment = new SearchCategoryFragment();
                break;
            case 1:
                fragment = new FavoritesFragment();
                break;
            case 2:
                fragment = new SightingsFragment();
                break;
            default:
                fragment = null;
            }

            this.currentTransaction.g(container.getId(),fragment, "android:switcher:" + container.getId() + ":" + itemId ,1);
        }

        // Deactivate fragments that are not the primary item
        if (fragment != this.currentPrimaryItem)
        {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }
    @Override
    public boolean e(View view, Object object)
    {
        return ((Fragment) object).getView() == view;
    }
    @Override
    public void f(Parcelable state, ClassLoader loader)
    {
    }
    @Override
    public Parcelable g()
    {
        return null;
    }
    @Override
    public void h(Object object)
    {
        Fragment fragment = (Fragment)object;
        // Only one fragment at a time has a visible menu and a true user-visible hint.
        if (fragment != this.currentPrimaryItem)
        {
            if (this.currentPrimaryItem != null)
            {
                this.currentPrimaryItem.setMenuVisibility(false);
                this.currentPrimaryItem.setUserVisibleHint(false);
            }

            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);

            this.currentPrimaryItem = fragment;
        }
    }
    @Override
    public void i(ViewGroup container)
    {
        if (container.getId() == View.NO_ID)
        {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
}
