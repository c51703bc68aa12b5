/*
 * Exercises PowerupsActivity as reached from menu cell 1. This covers the bottom sheet (name,
 * token count, owned slots), the searchable list, the detail fragment with its purchase, and the
 * rules that disable buying. Each test opens MainActivity, opens a character's menu through Chars
 * and builds the screen from the Intent the grid click started, so the screen gets the extras it
 * would in the app. The helpers sheet, list and detail idle or wait, then look up the bottom sheet
 * and the fragments tagged PowerUps and PowerupDetail. A purchase recreates the screen, so views
 * are looked up again after it rather than kept. Edits made to the server state through
 * standIn.state before opening set up owned power-ups and non-player characters.
 */
package com.lorvilor.bollaverdeliveapp.characters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.PowerupsActivity;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;
import com.lorvilor.bollaverdeliveapp.model.JsonParameter;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Menu entry 1 opens PowerupsActivity: token count, slots, the list; search, details, purchase, eligibility. */
@RunWith(RobolectricTestRunner.class)
public class PowerupsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void powerUpsAreListedSearchedAndBought() {
        MainActivity main = standIn.main(1001);
        CharacterMenuFragment menu = Chars.open(main, "Aldric il Grigio"); // main character, level 5
        // Read before the screen exists and passed to StandIn.close at the end together with the
        // screen.
        long dispatchers = StandIn.dispatchers();
        ActivityController<PowerupsActivity> screen = Robolectric.buildActivity(PowerupsActivity.class, Chars.grid(main, menu, 1)).setup();
        // The sheet's texts in tree order with icon glyphs dropped: the name, the token count, the
        // slots label and the one owned slot.
        assertEquals(Arrays.asList("Aldric il Grigio", "1", "Slot potenziamenti", "Tempra di ferro"), sheet(screen));
        RecyclerView list = list(screen);
        assertEquals(Arrays.asList("Tempra di ferro", "Occhio di falco", "Passo felpato", "Volontà incrollabile"), Chars.names(list, R.id.power_list_name));
        Chars.search(screen.get(), "passo");
        // "passo" finds "Passo felpato", so the search ignores case.
        assertEquals(Arrays.asList("Passo felpato"), Chars.names(list, R.id.power_list_name));
        // Clearing the search brings all four rows back before a row is tapped.
        Chars.search(screen.get(), "");

        // With clickId 0 the whole row is clicked, not a view inside it.
        Chars.tap(list, R.id.power_list_name, "Occhio di falco", 0);
        assertEquals("250", StandIn.text(detail(screen), R.id.power_detail_cost));
        detail(screen).findViewById(R.id.power_detail_purchase).performClick();
        assertEquals("Vuoi acquistare il potenziamento OCCHIO DI FALCO?", StandIn.message());
        StandIn.confirm();
        // Waits for the recreated screen's sheet to list the bought power-up among its slots.
        StandIn.until(() -> sheet(screen).contains("Occhio di falco")); // the screen is recreated with the new slot
        assertEquals(View.GONE, detail(screen).findViewById(R.id.power_detail_purchase).getVisibility());
        // The 250 cost comes off the free XP, leaving 350.
        assertEquals(350, standIn.character(2001).get("PX_Lib").getAsInt());
        // The purchase is also written into the store's jsonCharactersList, checked here as a
        // plain substring.
        assertTrue(standIn.store().getParameter("jsonCharactersList").contains("{\"Nome\":\"Occhio di falco\"}")); // the menu's offline copy
        StandIn.close(screen, dispatchers); // also the queues of the screen that the purchase recreated
    }

    @Test
    public void leftDuringAPurchaseTheScreenIsFreeAgainOnReturn() {
        MainActivity main = standIn.main(1001);
        ActivityController<PowerupsActivity> screen = Robolectric.buildActivity(PowerupsActivity.class, Chars.grid(main, Chars.open(main, "Aldric il Grigio"), 1)).setup();
        Chars.tap(list(screen), R.id.power_list_name, "Occhio di falco", 0);
        detail(screen).findViewById(R.id.power_detail_purchase).performClick();
        // While this block holds standIn.server's monitor, code synchronizing on that object
        // waits, so the purchase's answer cannot arrive before pause and stop.
        synchronized (standIn.server) { // the answer would come after the user has left the app
            StandIn.confirm();
            screen.pause().stop();
        }
        // On return the screen must not stay blocked: its progress dialog is closed and the
        // purchase button can be pressed again.
        screen.restart().start().resume();
        StandIn.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the purchase's progress
        assertTrue(detail(screen).findViewById(R.id.power_detail_purchase).isEnabled());
    }

    @Test
    public void aBoughtPowerUpShowsNoPriceInARowThatShowedOne() {
        standIn.state(s -> { // Passo felpato bought
            // Adds id 3 to the first character's powerups, which the test treats as Passo felpato.
            // This runs before MainActivity opens, so the screen loads it as already owned.
            s.getAsJsonArray("characters").get(0).getAsJsonObject().getAsJsonArray("powerups").add(3);
            return null;
        });
        MainActivity main = standIn.main(1001);
        ActivityController<PowerupsActivity> screen = Robolectric.buildActivity(PowerupsActivity.class, Chars.grid(main, Chars.open(main, "Aldric il Grigio"), 1)).setup();
        RecyclerView list = list(screen);
        // A row for a power-up that is not owned shows its price.
        assertEquals("250", StandIn.text(Chars.row(list, R.id.power_list_name, "Occhio di falco"), R.id.power_list_price));
        // "l" keeps the three names containing a lowercase l and drops "Tempra di ferro".
        // Rebinding can reuse a row view that showed a price, and the owned power-up's row must
        // still come out empty.
        Chars.search(screen.get(), "l"); // Occhio di falco, Passo felpato, Volontà incrollabile: the rows are bound again
        assertEquals(Arrays.asList("Occhio di falco", "Passo felpato", "Volontà incrollabile"), Chars.names(list, R.id.power_list_name));
        assertEquals("", StandIn.text(Chars.row(list, R.id.power_list_name, "Passo felpato"), R.id.power_list_price));
    }

    @Test
    public void eligibilityRulesShowTheirWarnings() {
        MainActivity main = standIn.main(1001);
        // not the main character
        CharacterMenuFragment menu = Chars.open(main, "Lady Elara");
        ActivityController<PowerupsActivity> screen = Robolectric.buildActivity(PowerupsActivity.class, Chars.grid(main, menu, 1)).setup();
        String notMain = "Solo il personaggio principale può acquistare potenziamenti, dal livello 5.";
        // A character that is not the main one sees this warning in the bottom sheet and again in
        // the detail, where the cost is "-" and the purchase button is disabled.
        assertEquals(notMain, StandIn.text(screen.get(), R.id.bottomsheet_warning_label));
        Chars.tap(list(screen), R.id.power_list_name, "Tempra di ferro", 0);
        assertFalse(detail(screen).findViewById(R.id.power_detail_purchase).isEnabled());
        assertEquals("-", StandIn.text(detail(screen), R.id.power_detail_cost));
        assertEquals(notMain, StandIn.text(detail(screen), R.id.power_detail_warning));

        // the main character below the threshold
        CharacterMenuFragment brom = Chars.open(main, "Brom Piediveloci"); // level 3
        // Making Brom the main character goes through the server; the wait ends once the
        // fragment's character reports it.
        brom.getView().findViewById(R.id.fab_charmenu_setmain).performClick();
        StandIn.until(() -> brom.character.getMain());
        screen = Robolectric.buildActivity(PowerupsActivity.class, Chars.grid(main, brom, 1)).setup();
        // Now the main character, Brom is refused only by level: 3 is below the PowerThreshold of
        // 5 that jsonParameterReadsTheStoredParams reads.
        assertEquals("I potenziamenti si possono acquistare dal livello 5.", StandIn.text(screen.get(), R.id.bottomsheet_warning_label));

        // a non-player character buys at any level, and sees the quantity
        standIn.state(s -> {
            // Only the character with Cod_PG 2003, the one opened as brom, is marked PNG "S".
            for (com.google.gson.JsonElement c : s.getAsJsonArray("characters"))
                if (c.getAsJsonObject().get("Cod_PG").getAsInt() == 2003) c.getAsJsonObject().addProperty("PNG", "S");
            return null;
        });
        // The change was made behind the fragment's back, so onRefresh must reload the character
        // before the next screen is built from it.
        brom.onRefresh();
        StandIn.until(() -> brom.character.getPng().equals("S"));
        ActivityController<PowerupsActivity> png = Robolectric.buildActivity(PowerupsActivity.class, Chars.grid(main, brom, 1)).setup();
        assertEquals(View.GONE, png.get().findViewById(R.id.bottomsheet_warning_label).getVisibility());
        Chars.tap(list(png), R.id.power_list_name, "Passo felpato", 0);
        assertTrue(detail(png).findViewById(R.id.power_detail_purchase).isEnabled());
        // A non-player character's detail also shows the quantity.
        assertEquals("Quantità: 2", StandIn.text(detail(png), R.id.power_detail_quantity));
    }

    @Test
    public void jsonParameterReadsTheStoredParams() {
        JsonParameter params = new JsonParameter(RuntimeEnvironment.getApplication());
        standIn.store().updateParameter("jsonParams", "0"); // as installed: nothing loaded yet
        // With nothing loaded, a lookup returns an empty string rather than null or an exception.
        assertEquals("", params.getParameterValue("PowerThreshold"));
        standIn.loaded(1001);
        // The instance made before loaded still sees the newly stored values, so it reads the
        // store on each call.
        assertEquals("5", params.getParameterValue("PowerThreshold"));
        // Keys match case-sensitively, so a lowercase spelling is not found and gives "".
        assertEquals("", params.getParameterValue("powerthreshold"));
    }

    private static java.util.List<String> sheet(ActivityController<PowerupsActivity> screen) {
        // Idles first so the sheet shows any posted updates before its words are read.
        shadowOf(Looper.getMainLooper()).idle();
        return Chars.words(screen.get().findViewById(R.id.bottom_sheet));
    }

    private static RecyclerView list(ActivityController<PowerupsActivity> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by tag on every call, so after a recreation the new screen's
        // list is returned.
        RecyclerView list = screen.get().getFragmentManager().findFragmentByTag("PowerUps").getView().findViewById(R.id.recyclerview);
        // Waits until the fragment has given the list an adapter, so Chars.names and Chars.row
        // have rows to read.
        StandIn.until(() -> list.getAdapter() != null);
        return list;
    }

    private static View detail(ActivityController<PowerupsActivity> screen) {
        // Null until a row has been tapped, in which case getView throws NullPointerException.
        Fragment detail = screen.get().getFragmentManager().findFragmentByTag("PowerupDetail");
        return detail.getView();
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsCharacterTheScreenCloses() {
        // Clears the static field, then creates the screen with a non-null Bundle, the restore
        // path. The screen must finish at once instead of running without a character.
        ReflectionHelpers.setStaticField(PowerupsActivity.class, "character", null);
        assertTrue(Robolectric.buildActivity(PowerupsActivity.class).create(new Bundle()).get().isFinishing());
    }
}
