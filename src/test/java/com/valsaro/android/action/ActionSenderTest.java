/*
 * Registers handler classes through an ActionProvider keyed by the url part before the query, then
 * checks lookup, query parsing and dispatch. The handler's type parameter decides what it is
 * given: String gets the whole query as JSON, and Long gets the query value. A class that cannot
 * be instantiated is dropped when registered.
 */
package com.valsaro.android.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.ArrayMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** action:// urls run the handler registered under the part before "?", with typed query values. */
@RunWith(RobolectricTestRunner.class)
public class ActionSenderTest {

    /**
     * Returns the JSON it was given, so the test sees exactly what dispatch passed in.
     */
    public static class Echo extends BaseAction<String> {
        @Override
        public Object onResult(String json) {
            return json;
        }
    }

    /**
     * Receives the parsed query value as a Long and returns it doubled.
     */
    public static class Twice extends BaseAction<Long> {
        @Override
        public Object onResult(Long n) {
            return n * 2;
        }
    }

    /**
     * Its only constructor takes an argument, so no instance can be made without one.
     */
    public static class NeedsArgs extends BaseAction<String> {
        public NeedsArgs(String arg) {
        }

        @Override
        public Object onResult(String json) {
            return json;
        }
    }

    @Test
    public void queryValuesAreTypedAndPlusIsKept() {
        ActionSender.registerHandlers(new ActionProvider() {
            @Override
            public ArrayMap<String, Class> getActions() {
                ArrayMap<String, Class> actions = new ArrayMap<>();
                actions.put("action://echo", Echo.class);
                return actions;
            }
        });

        // The query is ignored when looking up a handler.
        assertTrue(ActionSender.hasHandler("action://echo?x=1"));
        assertFalse(ActionSender.hasHandler("action://other"));

        // parse returns a pair whose second is the typed map. TRUE in capitals becomes
        // Boolean.TRUE, -1.5 a Double, -42 a Long, and a plus stays a plus rather than turning
        // into a space.
        Map<String, Object> params = UrlParser.parse("action://echo?b=TRUE&d=-1.5&n=-42&s=a+b").second;
        assertEquals(Boolean.TRUE, params.get("b"));
        assertEquals(-1.5, params.get("d"));
        assertEquals(-42L, params.get("n"));
        assertEquals("a+b", params.get("s"));

        // One result comes back for each handler run; Echo gets the query as a JSON object with n
        // as the number 3.
        List<Object> results = ActionSender.dispatch("action://echo?n=3");
        assertEquals(1, results.size());
        assertEquals("{\"n\":3}", results.get(0));
    }

    @Test
    public void aBasicTypeHandlerGetsTheQueryValue() {
        ActionSender.registerHandlers(new ActionProvider() {
            @Override
            public ArrayMap<String, Class> getActions() {
                ArrayMap<String, Class> actions = new ArrayMap<>();
                actions.put("action://twice", Twice.class);
                return actions;
            }
        });

        // 21 arrives as a Long and comes back doubled as 42L; dispatchFirst returns the first
        // handler's result.
        assertEquals(42L, ActionSender.dispatchFirst("action://twice?n=21"));
    }

    @Test
    public void aHandlerThatCannotBeCreatedIsLeftOut() {
        ActionSender.registerHandlers(new ActionProvider() {
            @Override
            public ArrayMap<String, Class> getActions() {
                ArrayMap<String, Class> actions = new ArrayMap<>();
                actions.put("action://needs_args", NeedsArgs.class);
                return actions;
            }
        });

        // The class was never kept: dispatch runs nothing and hasHandler finds nothing.
        assertTrue(ActionSender.dispatch("action://needs_args?x=1").isEmpty());
        assertFalse(ActionSender.hasHandler("action://needs_args"));
    }
}
