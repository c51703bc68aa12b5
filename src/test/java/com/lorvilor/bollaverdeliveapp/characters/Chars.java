/*
 * Shared steps for the character tests, all driven through the views a user would touch. open taps
 * a drawer row and waits for CharacterMenuFragment to hold a character. grid clicks a menu cell
 * and returns the Intent that click started. search types into the toolbar. names, row, tap and
 * words read or press what the lists show. Most steps end by idling the main Looper or by a
 * StandIn wait, so a caller sees the effects of a click before its next call. row and tap look
 * only at rows the RecyclerView currently has attached.
 */
package com.lorvilor.bollaverdeliveapp.characters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;

import java.util.ArrayList;
import java.util.List;

/** The joins the character tests go through (the drawer's rows, the menu's grid) and what they read. */
final class Chars {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private Chars() {
    }

    /** Taps the drawer row of the named character and waits until its menu has the server's character. */
    static CharacterMenuFragment open(MainActivity main, String name) {
        // The click goes to the row's nav_char_container view, and row throws AssertionError if no
        // drawer row shows this name.
        tap(main.findViewById(R.id.nav_recycler), R.id.nav_char_name, name, R.id.nav_char_container);
        StandIn.later(300); // the drawer closes first
        // The cast assumes the drawer tap put a CharacterMenuFragment in main_fragment_container.
        // Any other fragment there fails with ClassCastException. An empty container leaves menu
        // null, so the wait below throws.
        CharacterMenuFragment menu = (CharacterMenuFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Polls until the fragment's character field is set, which happens only once the server's
        // answer has been applied.
        StandIn.until(() -> menu.character != null);
        return menu;
    }

    /** Taps a cell of the menu's grid (0 skills, 1 power-ups, 2 spells, 3 affiliations, 4 crafts, 5 party, 6 soon). */
    static Intent grid(MainActivity main, CharacterMenuFragment menu, int position) {
        GridView grid = menu.getView().findViewById(R.id.charmenu_grid_view);
        // A fresh cell view is built from the adapter rather than found among the grid's children,
        // so the cell need not be on screen. The position is passed a second time as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Runs the posted click work so any startActivity has happened before it is read;
        // getNextStartedActivity returns null when the cell started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Types into the toolbar's search field, which hands the text to the shown list, once the list's answers are applied. */
    static void search(Activity activity, String query) {
        StandIn.settle();
        StandIn.later(50); // the toolbar prepares its menu, and the fragment's search listener, on a later frame
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menuSearch).getActionView()).setQuery(query, false);
        // setQuery above passes false, so the text is set without being submitted and only the
        // text-change listener sees it. Idling then lets that listener's filtering run before the
        // caller reads names.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names the list's rows show. */
    static List<String> names(RecyclerView list, int nameId) {
        StandIn.settle();
        StandIn.laidOut(list);
        List<String> out = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are absent. Children
        // without a view with nameId are skipped rather than failing.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(nameId) != null) out.add(StandIn.text(list.getChildAt(i), nameId));
        return out;
    }

    /** The row showing the name. */
    static View row(View list, int nameId, String name) {
        // Unlike names, there is no StandIn.settle first: the row is looked for in the list as it
        // stands once laid out.
        RecyclerView rows = StandIn.laidOut(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Matching uses exact, case-sensitive equals, and the first match wins, so with
            // duplicate names the topmost attached row is returned.
            if (row.findViewById(nameId) != null && StandIn.text(row, nameId).equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row showing the name (its view clickId, or the row itself for 0). */
    static void tap(View list, int nameId, String name, int clickId) {
        // With a nonzero clickId the row must contain that view; otherwise findViewById returns
        // null and performClick throws NullPointerException.
        View row = row(list, nameId, name);
        (clickId == 0 ? row : row.findViewById(clickId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts under a view, in order, without the icon glyphs (FontAwesome's private-use characters). */
    static List<String> words(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE ends the walk for its whole subtree, because its children are
        // never visited.
        if (v.getVisibility() != View.VISIBLE) return;
        // Views that are not TextViews contribute an empty string, which is skipped below.
        // TextView text is trimmed first, so "  1 " is collected as "1".
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
        // Only the first character is tested. A text starting with a character at or above U+F000
        // is dropped whole, even if words follow it. A text with such a character later on is kept
        // as it is.
        if (!text.isEmpty() && text.charAt(0) < '\uf000') out.add(text);
        // Depth first in child order: a parent's own text comes before its children's, so the list
        // follows the view tree's order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
