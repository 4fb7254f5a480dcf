/*
 * Unit tests for Utils.stringToBoolean and Utils.hasClass. stringToBoolean is expected to accept
 * each yes and no word family in any letter case, return false for null, and return false for
 * unknown text when not strict but throw when strict. hasClass is expected to match only whole
 * space-separated class tokens.
 */
package com.meldalin.jsfutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.faces.component.html.HtmlPanelGroup;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void stringToBooleanKnowsEachWordFamilyInAnyCase() {
        for (String yes : new String[] {"yes", "Y", "1", "True", "t", "ON", "checked", "check", "Selected", "select"}) {
            assertTrue(yes, Utils.stringToBoolean(yes, true));
        }
        for (String no : new String[] {"NO", "n", "0", "false", "F", "off", "Unchecked", "uncheck", "unselected", "UNSELECT"}) {
            assertFalse(no, Utils.stringToBoolean(no, true));
        }
        assertFalse(Utils.stringToBoolean(null, true));
        assertFalse(Utils.stringToBoolean("maybe", false));
    }

    @Test(expected = RuntimeException.class)
    public void strictStringToBooleanThrowsOnOtherText() {
        Utils.stringToBoolean("maybe", true);
    }

    @Test
    public void hasClassMatchesWholeTokensOnly() {
        HtmlPanelGroup panel = new HtmlPanelGroup();
        // A panel with no style class matches nothing, and "btn-primary" does not count as the
        // class "btn".
        assertFalse(Utils.hasClass(panel, "btn"));
        Utils.addClass(panel, "btn-primary");
        Utils.addClass(panel, "wide");
        assertFalse(Utils.hasClass(panel, "btn"));
        assertTrue(Utils.hasClass(panel, "wide"));
    }
}
