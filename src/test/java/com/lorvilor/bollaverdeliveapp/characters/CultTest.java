/*
 * Follows a cult choice from CharacterMenuFragment's header button through CultsDialogActivity and
 * back. At each step it checks the header label and the Culto field held in the server state. The
 * same button opens the chooser when the character has no cult and offers to leave the current
 * cult otherwise, so its label tells the two states apart. The second test has the confirmed
 * choice answered only after the chooser has been paused and stopped, and expects its result once
 * it resumes.
 */
package com.lorvilor.bollaverdeliveapp.characters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.CultsDialogActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A character without a cult chooses one in CultsDialogActivity, then leaves it after confirming. */
@RunWith(RobolectricTestRunner.class)
public class CultTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aCultIsChosenThenLeft() {
        MainActivity main = standIn.main(1001);
        CharacterMenuFragment menu = Chars.open(main, "Aldric il Grigio");
        assertEquals("Scegli un culto", StandIn.text(menu.getView(), R.id.charmenu_header_leavekeeper));
        menu.getView().findViewById(R.id.charmenu_header_leavekeeper).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is started for a result under request code 2 and gets the character code as
        // a String extra, not an int.
        assertEquals(2, started.requestCode);
        assertEquals("2001", started.intent.getStringExtra("character"));

        CultsDialogActivity cults = Robolectric.buildActivity(CultsDialogActivity.class, started.intent).setup().get();
        Chars.tap(cults.findViewById(R.id.cults_dialog_recycler), R.id.cults_dialog_name, "Morvath", R.id.cults_dialog_container);
        // Tapping a cult only asks for confirmation; nothing reaches the state until
        // StandIn.confirm answers the dialog.
        assertEquals("Vuoi scegliere come custode Morvath", StandIn.message());
        StandIn.confirm();
        StandIn.until(cults::isFinishing);
        assertEquals("Morvath", standIn.character(2001).get("Culto").getAsString());
        // The header changes only after the chooser's result reaches MainActivity, so this
        // delivery must come before the label is checked.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(cults).getResultIntent());
        assertEquals("Abbandona Morvath", StandIn.text(menu.getView(), R.id.charmenu_header_leavekeeper));

        menu.getView().findViewById(R.id.charmenu_header_leavekeeper).performClick();
        assertEquals("Vuoi davvero abbandonare il tuo culto?", StandIn.message());
        StandIn.confirm();
        // Leaving happens in place, without another activity, so the test waits for the header to
        // return to its no-cult label.
        StandIn.until(() -> StandIn.text(menu.getView(), R.id.charmenu_header_leavekeeper).equals("Scegli un culto"));
        // After leaving, the state holds "Nessuno" rather than an empty or missing Culto.
        assertEquals("Nessuno", standIn.character(2001).get("Culto").getAsString());
    }

    @Test
    public void aChoiceSentJustBeforeLeavingTheAppIsApplied() {
        MainActivity main = standIn.main(1001);
        Chars.open(main, "Aldric il Grigio").getView().findViewById(R.id.charmenu_header_leavekeeper).performClick();
        ActivityController<CultsDialogActivity> cults = Robolectric.buildActivity(CultsDialogActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        Chars.tap(cults.get().findViewById(R.id.cults_dialog_recycler), R.id.cults_dialog_name, "Morvath", R.id.cults_dialog_container);
        // While this block holds standIn.server's monitor, any code synchronizing on that object
        // waits. The answer therefore cannot be applied before the chooser is paused and stopped.
        synchronized (standIn.server) { // the answer comes after the user has left the app
            StandIn.confirm();
            cults.pause().stop();
        }
        // Brings the chooser back to the foreground; settle then lets the held answer and whatever
        // it posted run.
        cults.restart().start().resume();
        StandIn.settle();
        // The choice made while away still finishes the chooser with RESULT_OK.
        assertTrue(cults.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cults.get()).getResultCode());
    }
}
