/*
 * Tests the news tile, a fragment tagged "News" inside MainActivity, against the StandIn server.
 * It checks the first page and its JSON cached under jsonNews in the ParameterStore, then the
 * detail screen with its body, inline image and share intent. It also checks the next page added
 * on scroll, a failed next page followed by a retry, and a visit that replaces a stale cached
 * page. The offline path is covered with its message and pull to refresh. A last test recreates
 * the detail screen without its static news item.
 */
package com.lorvilor.bollaverdeliveapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.NewsActivity;
import com.lorvilor.bollaverdeliveapp.fragments.NewsFragment;

import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The news tile lists the server's news page by page; a tapped news opens with its body and its share link. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theNewsTileListsPagesAndOpensANews() throws Exception {
        MainActivity main = standIn.main(1001);
        StandIn.tap(main.findViewById(R.id.main_news));
        RecyclerView list = Lists.list(main.findViewById(R.id.news_recycler), 6);
        assertEquals("Aperte le iscrizioni al Gran Torneo", StandIn.text(list.getChildAt(0), R.id.news_list_title));
        // The cache holds just the first page: six items, codes 8 down to 3, with item 0 having
        // Cod_news 8.
        JSONArray cached = new JSONArray(standIn.store().getParameter("jsonNews"));
        assertEquals(6, cached.length());
        assertEquals(8, cached.getJSONObject(0).getInt("Cod_news"));

        list.getChildAt(0).findViewById(R.id.list_container).performClick();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(news.getSupportActionBar().getTitle().toString().contains("Gran Torneo"));
        assertEquals("10-12-2026", StandIn.text(news.getWindow().getDecorView(), R.id.news_date));
        Spanned body = (Spanned) ((TextView) news.findViewById(R.id.news_text)).getText();
        assertTrue(body.toString().startsWith("Sono aperte le iscrizioni al Gran Torneo d'inverno."));
        // The body's image is checked through the source of its ImageSpan, which must start with
        // the server's base URL.
        ImageSpan image = body.getSpans(0, body.length(), ImageSpan.class)[0];
        assertEquals(standIn.server.baseUrl() + "images/news/torneo.png", image.getSource());
        news.findViewById(R.id.news_share).performClick();
        Intent share = Lists.chosen(news);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(standIn.server.baseUrl() + "site/news/gran-torneo", share.getStringExtra(Intent.EXTRA_TEXT));

        // the next page (news 2 and 1) is appended when the list is scrolled to its end
        list.scrollBy(0, 1500);
        StandIn.settle();
        // Six rows plus the two of the next page give 8.
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void aRetryAfterAFailedNextPageShowsEachNewsOnce() throws Exception {
        Lists.grow(standIn, "news", "Cod_news", 40);
        MainActivity main = standIn.main(1001);
        StandIn.tap(main.findViewById(R.id.main_news));
        Lists.retryAfterANextPageFailed(standIn, main.findViewById(R.id.news_recycler));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's screen, which shows more rows than Robolectric's default one
    public void aLaterVisitReplacesTheCachedPage() {
        // the first page as the last visit cached it
        standIn.store().updateParameter("jsonNews", standIn.state(s -> {
            JsonArray page = new JsonArray();
            for (int i = 0; i < 6; i++) page.add(s.getAsJsonArray("news").get(i));
            // The server's items carry [basepath], which is replaced with the live base URL to
            // match the page as a previous visit would have cached it.
            return page.toString().replace("[basepath]", standIn.server.baseUrl());
        }));
        MainActivity main = standIn.main(1001);
        StandIn.tap(main.findViewById(R.id.main_news));
        RecyclerView list = main.findViewById(R.id.news_recycler);
        // Exactly 8 means the six cached rows were replaced by the server's page before the next
        // page was added; keeping the cache as well would have given more than 8.
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 8);
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineTheCachedNewsShowWithOneMessage() {
        MainActivity main = standIn.main(1001);
        // The cache is written after the main screen opens but before the tile is tapped, so the
        // fragment reads this single item.
        standIn.store().updateParameter("jsonNews", "[{\"Cod_news\":1,\"Titolo\":\"Notizia salvata\",\"Corpo\":\"\",\"Date\":\"01-01-2026\",\"Image\":\"\",\"Permalink\":\"p\"}]");
        Lists.offline();
        StandIn.tap(main.findViewById(R.id.main_news));
        RecyclerView list = Lists.list(main.findViewById(R.id.news_recycler), 1);
        assertEquals("Notizia salvata", StandIn.text(list.getChildAt(0), R.id.news_list_title));
        String noConnection = main.getString(R.string.login_noconnection_download);
        assertEquals(1, Lists.shown(noConnection));
        // pulling to refresh offline says so once more and keeps the cached list
        ((NewsFragment) main.getFragmentManager().findFragmentByTag("News")).onRefresh();
        assertEquals(2, Lists.shown(noConnection));
        assertEquals(1, Lists.list(list, 1).getAdapter().getItemCount());
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsNewsTheScreenCloses() {
        // Clearing the static item mimics the fresh process; create alone is enough for the screen
        // to finish.
        ReflectionHelpers.setStaticField(NewsActivity.class, "newsItem", null);
        assertTrue(Robolectric.buildActivity(NewsActivity.class).create(new Bundle()).get().isFinishing());
    }
}
