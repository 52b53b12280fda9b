/*
 * Checks JSONTools turning JSON text into a BreakPointBean, into a list typed by a Gson TypeToken,
 * and into a list of maps, and that bad input gives null or an empty list instead of an exception.
 */
package com.valreno.douxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONToolsTest {
    private static final String BREAKPOINT =
            "{\"chaptersBreakpointTime\":12,\"chaptersBreakpointTimeOfLength\":5,\"chaptersBreakpointUrl\":\"http://q/1\"}";

    @Test
    public void toAnObjectAndToATypedList() {
        BreakPointBean bean = JSONTools.jsonToObject(BREAKPOINT, BreakPointBean.class);
        assertEquals(12, bean.getChaptersBreakpointTime());
        List<BreakPointBean> list = JSONTools.jsonToList("[" + BREAKPOINT + "," + BREAKPOINT + "]",
                new TypeToken<List<BreakPointBean>>() {
                }.getType());
        assertEquals(2, list.size());
        assertEquals(5, list.get(1).getChaptersBreakpointTimeOfLength());
        assertEquals("http://q/1", list.get(1).getChaptersBreakpointUrl());
    }

    @Test
    public void toAListOfMaps() {
        List<Map<String, Object>> maps = JSONTools.listKeyMaps("[{\"a\":1},{\"b\":\"x\"}]");
        assertEquals(2, maps.size());
        // Numbers in the maps come back as Double, so 1 is compared as 1.0.
        assertEquals(1.0, maps.get(0).get("a"));
        assertEquals("x", maps.get(1).get("b"));
    }

    @Test
    public void badInputGivesNullOrAnEmptyList() {
        // An array where an object is wanted gives null, as do empty text and a list holding one
        // field of the wrong type.
        assertNull(JSONTools.jsonToObject("[1,2]", BreakPointBean.class));
        assertNull(JSONTools.jsonToList("", new TypeToken<List<BreakPointBean>>() {
        }.getType()));
        assertNull(JSONTools.jsonToList("[{\"chaptersBreakpointTime\":\"x\"}]", new TypeToken<List<BreakPointBean>>() {
        }.getType()));
        // listKeyMaps falls back to an empty list, not null.
        assertTrue(JSONTools.listKeyMaps("oops").isEmpty());
    }
}
