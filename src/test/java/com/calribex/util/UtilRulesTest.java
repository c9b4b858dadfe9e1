/*
 * Checks three helpers in plain unit tests: ListOrderedMap's ordering and lookup, XmwSPTool's
 * per-key and full clearing of stored values, and the two isFastClick guards, which the last test
 * expects to share one last-tap time.
 */
package com.calribex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import testutil.Ui;

/** The rules the account list, the stored login and the tap guard rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void orderedMapKeepsInsertionOrder() {
        ListOrderedMap m = new ListOrderedMap();
        m.put("a", "1");
        m.put("b", "2");
        m.put("c", "3");
        // Putting an existing key replaces its value but keeps its slot, so "9" stays at index 0.
        m.put("a", "9");
        assertEquals("9", m.getValue(0));
        assertEquals("2", m.getValue("b"));
        // Removing shifts later entries down: "c" moves from index 2 to 1, and the removed key
        // then reads as null.
        m.remove("b");
        assertEquals("3", m.getValue(1));
        assertEquals(Arrays.asList("9", "3"), m.getAllValueList());
        assertNull(m.getValue("b"));
    }

    @Test
    public void clearPreferenceRemovesOneKeyOrAll() {
        Context c = RuntimeEnvironment.getApplication();
        XmwSPTool.putString(c, "userName", "u1");
        XmwSPTool.putInt(c, "login_type", 3);
        // A cleared string reads back as "" and a cleared int as 0; a null key clears every stored
        // value.
        XmwSPTool.clearPreference(c, "userName");
        assertEquals("", XmwSPTool.getString(c, "userName"));
        assertEquals(3, XmwSPTool.getInt(c, "login_type"));
        XmwSPTool.clearPreference(c, null);
        assertEquals(0, XmwSPTool.getInt(c, "login_type"));
    }

    @Test
    public void secondTapWithinASecondIsRefusedByBothGuards() throws Exception {
        Ui.fresh();
        // After Ui.fresh the first tap passes (false) and the other guard refuses a tap in the
        // same instant; after the two-second tick the roles swap, so a tap through either guard
        // counts for both.
        assertFalse(com.calribex.control.Tools.isFastClick());
        assertTrue(Tools.isFastClick(1000));
        Ui.tick();
        assertFalse(Tools.isFastClick(1000));
        assertTrue(com.calribex.control.Tools.isFastClick());
    }
}
