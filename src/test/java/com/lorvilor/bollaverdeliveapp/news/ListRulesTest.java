/*
 * Checks the pieces the list screens share, without a server: each model's JSON parser and the
 * EndlessScrollListener's page counting. The parser test pins one rule: a single incomplete item
 * voids the whole result, which is null rather than a shorter list, while an empty array gives an
 * empty list. The scroll test calls the listener by hand over a RecyclerView. A one-element array
 * holds that view's row count, so the adapter can grow between scrolls.
 */
package com.lorvilor.bollaverdeliveapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorvilor.bollaverdeliveapp.model.EventModel;
import com.lorvilor.bollaverdeliveapp.model.LiveEvent;
import com.lorvilor.bollaverdeliveapp.model.MessageModel;
import com.lorvilor.bollaverdeliveapp.model.NewsModel;
import com.lorvilor.bollaverdeliveapp.model.Rumor;
import com.lorvilor.bollaverdeliveapp.utils.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the lists rest on: the models' parsers and the endless scroll's paging. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    @Test
    public void aMissingKeyDiscardsTheWholeList() {
        // A news item with all six keys the parser needs; removing or renaming any one of them
        // makes parsing fail.
        String news = "{\"Cod_news\":1,\"Titolo\":\"t\",\"Corpo\":\"c\",\"Date\":\"d\",\"Image\":\"i\",\"Permalink\":\"p\"}";
        assertEquals(1, new NewsModel().listFromJson("[" + news + "]").size());
        assertEquals(0, new NewsModel().listFromJson("[]").size());
        // An empty string is not a JSON array, so the parser returns null, not an empty list.
        assertNull(new NewsModel().listFromJson(""));
        assertNull(new NewsModel().listFromJson("[" + news + ",{\"Cod_news\":2}]"));
        // Renaming Date to Data shows that keys are matched exactly, not loosely.
        assertNull(new NewsModel().fromJson(news.replace("\"Date\"", "\"Data\"")));
        assertNull(new EventModel().listFromJson("[{\"Cod_live\":1}]"));
        assertNull(new Rumor().parseList("[{\"Cod_rumor\":1}]"));
        assertNull(new LiveEvent().parseList("[{\"Cod_live\":1}]"));
        assertNull(new MessageModel().listFromJson("[{\"Progressivo\":1}]"));
    }

    @Test
    public void theEndlessScrollAsksEachNextPageOnceTheRowsGrow() {
        // An array, so the anonymous adapter can read a count the test changes later.
        int[] rows = {3};
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager layout = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                // A fixed height gives the layout real rows to place, so the layout manager can
                // report which row is last visible.
                row.setMinimumHeight(100);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows[0];
            }
        });
        List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(layout) {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                pages.add(page);
            }
        };
        Lists.list(list, 3);
        // The first call sees all three rows and asks for page 1.
        listener.onScrolled(list, 0, 0);
        listener.onScrolled(list, 0, 10); // the page asked for has added no rows yet
        rows[0] = 6;
        list.getAdapter().notifyDataSetChanged();
        Lists.list(list, 6);
        // Once the rows have grown from 3 to 6 and been laid out again, the next scroll asks for
        // page 2, which gives the pages 1 and 2 checked below.
        listener.onScrolled(list, 0, 10);
        assertEquals(Arrays.asList(1, 2), pages);
    }
}
