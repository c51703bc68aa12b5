/*
 * Opens AffiliationsActivity from entry 3 of a character's menu and works through its tabs. Each
 * tab is a fragment whose skillsArea argument names its area: 3 is the career tab and 5 the
 * nobility tab. The career test picks the second spinner entry, confirms, and buys the one skill
 * offered, and the purchase recreates the screen. The noble test checks that the toolbar search
 * filters only the visible tab, and that a later offline visit shows the lists stored by this
 * visit. tabs() and tab() read the TabLayout labels and find a tab's view by its area.
 */
package com.lorvilor.bollaverdeliveapp.characters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.AffiliationsActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Menu entry 3 opens AffiliationsActivity with its tabs; a career is chosen; a career skill is bought. */
@RunWith(RobolectricTestRunner.class)
public class AffiliationsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void careerIsChosenAndItsSkillBought() {
        MainActivity main = standIn.main(1001);
        CharacterMenuFragment menu = Chars.open(main, "Aldric il Grigio");
        // Taken before the screen is built, so close() at the end is given what existed before and
        // can end what this screen, and its recreation, added.
        long dispatchers = StandIn.dispatchers();
        ActivityController<AffiliationsActivity> screen = Robolectric.buildActivity(AffiliationsActivity.class, Chars.grid(main, menu, 3)).setup();
        assertEquals(Arrays.asList("Carriera", "Gilda"), tabs(screen));
        View career = tab(screen, 3);
        // The career area shows its choice layout because this character has no career yet.
        StandIn.until(() -> career.findViewById(R.id.skills_career_layout).getVisibility() == View.VISIBLE);
        Chars.search(screen.get(), "mer"); // an empty area: nothing to filter
        assertEquals("Non hai ancora scelto una carriera.", StandIn.text(career, R.id.list_noitems));
        ((Spinner) career.findViewById(R.id.skills_career_choice)).setSelection(1); // Mercante
        // The submit asks for confirmation, and only after confirm() does the choice reach the
        // server, where spinner position 1 ends as career 2.
        career.findViewById(R.id.skills_career_submit).performClick();
        StandIn.confirm();
        RecyclerView list = career.findViewById(R.id.recyclerview);
        // Waits for both conditions, so that names() below reads rows that are already bound.
        StandIn.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        assertEquals(Arrays.asList("Contrattare"), Chars.names(list, R.id.skill_item_name));
        assertEquals(2, standIn.character(2001).get("career").getAsInt());

        // Tapping the skill opens the SkillDetail fragment in list_container; its purchase button
        // also asks for confirmation.
        Chars.tap(list, R.id.skill_item_name, "Contrattare", R.id.list_container);
        screen.get().getFragmentManager().findFragmentByTag("SkillDetail").getView().findViewById(R.id.skill_detail_purchase).performClick();
        StandIn.confirm();
        StandIn.until(() -> StandIn.text(screen.get(), R.id.bottomsheet_experience).equals("450")); // the screen is recreated
        // In the recreated screen, the detail hides the purchase button for the skill now owned,
        // and free XP reads 450 on screen and on the server.
        assertEquals(View.GONE, screen.get().getFragmentManager().findFragmentByTag("SkillDetail").getView()
                .findViewById(R.id.skill_detail_purchase).getVisibility());
        assertEquals(450, standIn.character(2001).get("PX_Lib").getAsInt());
        StandIn.close(screen, dispatchers); // also the queues of the screen that the purchase recreated
    }

    @Test
    public void aNobleHasTheNobilityTab() {
        MainActivity main = standIn.main(1001);
        CharacterMenuFragment menu = Chars.open(main, "Lady Elara");
        ActivityController<AffiliationsActivity> screen = Robolectric.buildActivity(AffiliationsActivity.class, Chars.grid(main, menu, 3)).setup();
        assertEquals(Arrays.asList("Nobiltà", "Carriera", "Gilda"), tabs(screen));
        // Area 5 is the nobility tab, the first of the three shown to a noble.
        RecyclerView list = tab(screen, 5).findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Titolo nobiliare", "Vassalli"), Chars.names(list, R.id.skill_item_name));
        // the toolbar's search filters the tab shown, and only that one
        Chars.search(screen.get(), "vass");
        assertEquals(Arrays.asList("Vassalli"), Chars.names(list, R.id.skill_item_name));
        ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(1, false);
        RecyclerView career = tab(screen, 3).findViewById(R.id.recyclerview);
        Chars.search(screen.get(), "carica");
        assertEquals(Arrays.asList("Carica a cavallo"), Chars.names(career, R.id.skill_item_name));
        assertEquals(Arrays.asList("Vassalli"), Chars.names(list, R.id.skill_item_name));

        // offline, the tabs show the lists stored by this visit
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The same intent is built again, so with no network the tabs must come from what the
        // first screen stored.
        ActivityController<AffiliationsActivity> offline = Robolectric.buildActivity(AffiliationsActivity.class, Chars.grid(main, menu, 3)).setup();
        assertEquals(Arrays.asList("Titolo nobiliare", "Vassalli"), Chars.names(tab(offline, 5).findViewById(R.id.recyclerview), R.id.skill_item_name));
    }

    /**
     * Returns the labels in tab order, to compare with the expected list; the nobility tab appears
     * only for a noble.
     */
    private static List<String> tabs(ActivityController<AffiliationsActivity> screen) {
        TabLayout tabs = screen.get().findViewById(R.id.sliding_tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(tabs.getTabAt(i).getText().toString());
        return out;
    }

    /** The view of the tab whose fragment shows the area. */
    private static View tab(ActivityController<AffiliationsActivity> screen, int area) {
        // Idling first attaches the ViewPager's fragments before they are searched. A tab not yet
        // created makes the method throw.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.get().getFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("skillsArea", -1) == area) return f.getView();
        throw new AssertionError("no tab for area " + area);
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsCharacterTheScreenCloses() {
        // Clearing the static profile makes create() find no character, as after a new process,
        // and the activity must finish instead of showing.
        ReflectionHelpers.setStaticField(AffiliationsActivity.class, "profile", null);
        assertTrue(Robolectric.buildActivity(AffiliationsActivity.class).create(new Bundle()).get().isFinishing());
    }
}
