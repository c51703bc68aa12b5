/*
 * Drives the events tile against the StandIn rule's server. It checks the list's first rows, the
 * detail screen opened by tapping one, that screen's forecast list, and the map, calendar and
 * share intents it fires. Other tests page through a failed next page and a retry, show an event
 * whose place has no forecast, and recreate the detail screen without its event. EventActivity
 * takes its event from a static field set before it starts. The recreation test therefore clears
 * that field through reflection.
 */
package com.lorvilor.bollaverdeliveapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.EventActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.model.EventModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The events tile lists the events; a tapped event shows its details, its intents and its place's forecast. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void anEventShowsDetailsIntentsAndWeather() {
        // main(1001) gives the main screen of user 1001; Lists.list then waits until at least four
        // rows are bound and lays the list out, so getChildAt returns real rows.
        MainActivity main = standIn.main(1001);
        StandIn.tap(main.findViewById(R.id.main_events));
        RecyclerView list = Lists.list(main.findViewById(R.id.recyclerview), 4);
        assertEquals("La Notte dei Lupi", StandIn.text(list.getChildAt(0), R.id.event_list_title));
        assertEquals("Gen.", StandIn.text(list.getChildAt(0), R.id.event_list_month));

        list.getChildAt(0).findViewById(R.id.list_container).performClick();
        // The click only records the intent, so the detail screen is built from the next started
        // intent, and the click must come first.
        EventActivity event = Robolectric.buildActivity(EventActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = event.getWindow().getDecorView();
        assertEquals("LA NOTTE DEI LUPI", event.getSupportActionBar().getTitle().toString());
        assertEquals("16-17", StandIn.text(screen, R.id.event_days));
        assertEquals("Gennaio", StandIn.text(screen, R.id.event_month));
        assertEquals("Castello di Torrechiara", StandIn.text(screen, R.id.event_location_name));
        assertEquals("Portare abiti caldi. Informazioni", StandIn.text(screen, R.id.event_text).trim());

        // the forecast of "Langhirano, PR": five days, today sunny from 2° to 9°
        StandIn.until(() -> event.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        RecyclerView weather = Lists.list(event.findViewById(R.id.recyclerview), 5);
        assertEquals(5, weather.getAdapter().getItemCount());
        assertEquals("Soleggiato", StandIn.text(weather.getChildAt(0), R.id.weather_item_text));
        assertEquals("2°", StandIn.text(weather.getChildAt(0), R.id.weather_item_mintemp));
        assertEquals("9°", StandIn.text(weather.getChildAt(0), R.id.weather_item_maxtemp));

        // The geo query carries the place URL-encoded, so the comma and the space become %2C and
        // +.
        event.findViewById(R.id.event_navigation_layout).performClick();
        Intent map = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=Langhirano%2C+PR", map.getDataString());
        event.findViewById(R.id.event_calendar_layout).performClick();
        Intent calendar = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // Begin and end are compared as exact long values, so any change in how the app turns the
        // event's days into times shows up here.
        assertEquals(1800086400000L, calendar.getLongExtra("beginTime", 0));
        assertEquals(1800223200000L, calendar.getLongExtra("endTime", 0));
        assertEquals("Langhirano, PR", calendar.getStringExtra("eventLocation"));
        event.findViewById(R.id.event_share).performClick();
        // The shared text is the server's base URL plus the event's path, so it follows whatever
        // port the server got.
        assertEquals(standIn.server.baseUrl() + "site/eventi/notte-dei-lupi", Lists.chosen(event).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRetryAfterAFailedNextPageShowsEachEventOnce() throws Exception {
        // Forty events give the list more than one page to ask for; grow copies the first event
        // under new Cod_live codes.
        Lists.grow(standIn, "events", "Cod_live", 40);
        MainActivity main = standIn.main(1001);
        StandIn.tap(main.findViewById(R.id.main_events));
        Lists.retryAfterANextPageFailed(standIn, main.findViewById(R.id.recyclerview));
    }

    @Test
    public void withoutAForecastTheEventSaysSo() {
        // event 4's place has no forecast on the server
        String fiera = standIn.state(s -> s.getAsJsonArray("events").get(3).toString());
        // The screen is started with no intent, so its event has to be set statically first, here
        // from the fourth event in the server's state.
        EventActivity.setEventData(new EventModel().fromJson(fiera), null, null);
        EventActivity event = Robolectric.buildActivity(EventActivity.class).setup().get();
        String noWeather = event.getString(R.string.no_weather);
        // The test waits for the no-weather text to appear in the loading string instead of
        // waiting a fixed time, then checks that the spinner is hidden.
        StandIn.until(() -> StandIn.text(event.getWindow().getDecorView(), R.id.loading_string).equals(noWeather));
        assertEquals(View.GONE, event.findViewById(R.id.progress_bar).getVisibility());
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsEventTheScreenCloses() {
        // Clearing the field through reflection mimics the fresh process; create alone is enough
        // for the screen to decide to finish.
        ReflectionHelpers.setStaticField(EventActivity.class, "event", null);
        assertTrue(Robolectric.buildActivity(EventActivity.class).create(new Bundle()).get().isFinishing());
    }
}
