/*
 * Follows account 1002, whose base info has a pending survey, from MainActivity into
 * SurveyActivity and back. MainActivity finishes and starts SurveyActivity with the event code in
 * lastEvent. The survey's title arrives asynchronously, all three ratings are required, and a low
 * rating needs a comment before anything is sent. The sent answer is read from the state's surveys
 * array, and the stored jsonBaseInfo switches Questionario to "N". The second test holds
 * standIn.server while the activity is stopped, to show that answers arriving meanwhile are
 * applied on return.
 */
package com.lorvilor.bollaverdeliveapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.SurveyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A pending survey (Questionario S) sends MainActivity to SurveyActivity, whose ratings and comment are PUT. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void thePendingSurveyIsCheckedSentAndMainOpens() {
        MainActivity main = standIn.main(1002);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The code of the pending event, which comes back as "code" in the sent answer.
        assertEquals("3", next.getStringExtra("lastEvent"));
        assertTrue(main.isFinishing());
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, next).setup().get();
        TextView title = survey.findViewById(R.id.survey_title);
        StandIn.until(() -> title.getText().length() > 0);
        assertEquals("Questionario sull'evento \"Le Nebbie di Valfonda\"", title.getText().toString());

        RatingBar arrangement = survey.findViewById(R.id.survey_rating_arrangement);
        arrangement.setRating(4.5f);
        // A rating of 4.5 reads back as 4, because the bar keeps whole stars only, matching the
        // whole numbers in the sent answer.
        assertEquals(4f, arrangement.getRating(), 0f);
        ((RatingBar) survey.findViewById(R.id.survey_rating_location)).setRating(2);
        survey.findViewById(R.id.survey_submit).performClick();
        // Mood is still unrated, so the submit is refused with survey_error_novalue and nothing is
        // sent.
        assertEquals(survey.getString(R.string.survey_error_novalue), StandIn.message());
        ((RatingBar) survey.findViewById(R.id.survey_rating_mood)).setRating(5);
        survey.findViewById(R.id.survey_submit).performClick();
        // All three ratings are set, but with a low one among them and no comment, the submit asks
        // for a comment instead of sending.
        assertTrue(StandIn.message().startsWith("Ci dispiace che qualcosa non ti sia piaciuto."));

        Account.type(survey, R.id.survey_comment, "Location fredda");
        survey.findViewById(R.id.survey_submit).performClick();
        assertEquals(MainActivity.class.getName(), StandIn.nextStarted(survey).getComponent().getClassName());
        JsonElement sent = standIn.state(s -> s.getAsJsonArray("surveys").get(0).deepCopy());
        // The ratings and the code are sent as strings, and Cod_BV as the account's number.
        assertEquals(JsonParser.parseString("{\"code\":\"3\",\"arrangement\":\"4\",\"location\":\"2\",\"mood\":\"5\","
                + "\"comment\":\"Location fredda\",\"Cod_BV\":1002}"), sent);
        assertTrue(standIn.store().getParameter("jsonBaseInfo").contains("\"Questionario\":\"N\""));
    }

    @Test
    public void answersThatComeWhileTheAppIsAwayAreApplied() {
        MainActivity main = standIn.main(1002);
        ActivityController<SurveyActivity> survey;
        synchronized (standIn.server) { // the event comes after the user has left the app
            survey = Robolectric.buildActivity(SurveyActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            survey.pause().stop();
        }
        // The screen resumes after the answer came in, and the title must still be applied.
        survey.restart().start().resume();
        StandIn.settle();
        assertEquals("Questionario sull'evento \"Le Nebbie di Valfonda\"", StandIn.text(survey.get(), R.id.survey_title));

        for (int id : new int[]{R.id.survey_rating_arrangement, R.id.survey_rating_location, R.id.survey_rating_mood})
            ((RatingBar) survey.get().findViewById(id)).setRating(4);
        synchronized (standIn.server) { // so does the survey's answer
            survey.get().findViewById(R.id.survey_submit).performClick();
            survey.pause().stop();
        }
        // Resuming after the held-back answer must still lead on to MainActivity.
        survey.restart().start().resume();
        StandIn.settle();
        assertEquals(MainActivity.class.getName(), shadowOf(survey.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
