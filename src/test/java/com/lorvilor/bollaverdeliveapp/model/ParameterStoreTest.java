/*
 * Checks that a new ParameterStore starts with its seeded rows, that parameters built on the base
 * URL follow a change of it, and that reads and writes of an unknown key give an empty string and
 * zero rows.
 */
package com.lorvilor.bollaverdeliveapp.model;

import static org.junit.Assert.assertEquals;


import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParameterStoreTest {

    @Test
    public void newDatabaseIsSeededAndExpandsBasePath() {
        ParameterStore store = new ParameterStore(RuntimeEnvironment.getApplication());

        // seeded from R.array.param_initializer
        assertEquals("0", store.getParameter("token"));
        assertEquals("https://www.portal.example/portale/api/", store.getBaseUrl());
        assertEquals("https://www.portal.example/portale/api/login/", store.getParameter("loginUrl"));

        // updateParameter returns the number of rows changed, 1 for the seeded baseUrl row; the
        // login URL read next already carries the new base.
        assertEquals(1, store.updateParameter("baseUrl", "http://127.0.0.1:1234/"));
        assertEquals("http://127.0.0.1:1234/login/", store.getParameter("loginUrl"));
        assertEquals("", store.getParameter("noSuchRow"));
        assertEquals(0, store.updateParameter("noSuchRow", "x"));
    }
}
