/*
 * Unit tests for the two EL resolvers. They check that AttrsHolder.toHolder maps the three
 * underscore symbols, and which base and property pairs each resolver's shouldHandle claims. They
 * also check that setValue throws PropertyNotWritableException only for claimed pairs and returns
 * quietly for all others.
 */
package com.meldalin.jsfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.el.PropertyNotWritableException;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlPanelGroup;

import org.junit.Test;

import com.meldalin.jsfutils.AttrsPropertyResolver.AttrsHolder;
import com.meldalin.jsfutils.AttrsPropertyResolver.ComponentContext;

public class ResolversTest {

    private final UIComponent component = new HtmlPanelGroup();

    @Test
    public void toHolderMatchesSymbolsExactly() {
        assertEquals(AttrsHolder.CDATTRS, AttrsHolder.toHolder("_cdattrs"));
        assertEquals(AttrsHolder.CCATTRS, AttrsHolder.toHolder("_ccattrs"));
        assertEquals(AttrsHolder.CATTRS, AttrsHolder.toHolder("_cattrs"));
        // Matching is case-sensitive and exact, and null maps to null rather than throwing.
        assertNull(AttrsHolder.toHolder("_CATTRS"));
        assertNull(AttrsHolder.toHolder(null));
    }

    @Test
    public void attrsResolverClaimsHolderSymbolsAndTheirKeys() {
        // A null base claims only a holder symbol, a holder base claims only String keys (so 1 is
        // refused), and a component base claims "_ccattrs" but not an ordinary property such as
        // "id".
        assertTrue(AttrsPropertyResolver.shouldHandle(null, "_cattrs"));
        assertFalse(AttrsPropertyResolver.shouldHandle(null, "color"));
        assertTrue(AttrsPropertyResolver.shouldHandle(AttrsHolder.CATTRS, "color"));
        assertFalse(AttrsPropertyResolver.shouldHandle(AttrsHolder.CATTRS, 1));
        assertTrue(AttrsPropertyResolver.shouldHandle(component, "_ccattrs"));
        assertFalse(AttrsPropertyResolver.shouldHandle(component, "id"));
        // A ComponentContext base claims any String key, while a plain String base is not claimed
        // even with a holder symbol.
        assertTrue(AttrsPropertyResolver.shouldHandle(new ComponentContext(AttrsHolder.CDATTRS, component), "color"));
        assertFalse(AttrsPropertyResolver.shouldHandle("text", "_cattrs"));
    }

    @Test
    public void namingContainerResolverClaimsNcOnly() {
        NameContainerELResolver resolver = new NameContainerELResolver();
        // Only the exact "_nc" is claimed, on a null or component base; "nc" without the
        // underscore is refused.
        assertTrue(resolver.shouldHandle(null, "_nc"));
        assertTrue(resolver.shouldHandle(component, "_nc"));
        assertFalse(resolver.shouldHandle(null, "nc"));
        assertFalse(resolver.shouldHandle(component, "id"));
        assertFalse(resolver.shouldHandle("text", "_nc"));
    }

    @Test
    public void claimedWritesThrowAndOthersPass() {
        // These two pairs are not claimed, so the writes must return without throwing; the two
        // claimed pairs below must throw.
        new AttrsPropertyResolver().setValue(null, component, "id", "x");
        new NameContainerELResolver().setValue(null, null, "color", "x");
        try {
            new AttrsPropertyResolver().setValue(null, AttrsHolder.CATTRS, "color", "x");
            fail();
        } catch (PropertyNotWritableException expected) {
        }
        try {
            new NameContainerELResolver().setValue(null, component, "_nc", "x");
            fail();
        } catch (PropertyNotWritableException expected) {
        }
    }
}
