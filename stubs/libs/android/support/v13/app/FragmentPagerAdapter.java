package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for support-v13's FragmentPagerAdapter (com.android.support:support-v13 is not served): pages that are
 * framework fragments (android.app.Fragment), each added once to the pager by a tag of its position and then only
 * attached or detached. Only the primary page shows its menu and is visible to the user. Members: those
 * AffiliationsActivity's TabsAdapter uses, and what ViewPager calls.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager manager;
    private FragmentTransaction pending;
    private Fragment primary;

    public FragmentPagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract Fragment getItem(int position);

    private FragmentTransaction transaction() {
        if (pending == null) {
            pending = manager.beginTransaction();
        }
        return pending;
    }

    /**
     * The support library's startUpdate throws IllegalStateException for a container without an
     * id; this stub makes no such check.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Tags here are "pager:" plus the container id and the position; the support library uses
        // "android:switcher:" plus the container id and getItemId(position), which this stub
        // lacks.
        String tag = "pager:" + container.getId() + ":" + position;
        Fragment page = manager.findFragmentByTag(tag);
        if (page == null) {
            page = getItem(position);
            transaction().add(container.getId(), page, tag);
        } else {
            transaction().attach(page);
        }
        if (page != primary) {
            page.setMenuVisibility(false);
            page.setUserVisibleHint(false);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment page = (Fragment) object;
        if (page != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            page.setMenuVisibility(true);
            page.setUserVisibleHint(true);
            primary = page;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (pending != null) {
            pending.commitAllowingStateLoss();
            pending = null;
            manager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
