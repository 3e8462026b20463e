/*
 * Checks that a started MainActivity answers over its channel: IS_AVILIBLE_APP is true for the
 * app's own package, and an unknown method gets notImplemented.
 */
package com.seldevex.jymnq;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startedAppAnswersThroughItsChannel() {
        DartSide dart = new DartSide();
        assertEquals(true, dart.call("IS_AVILIBLE_APP", DartSide.args("packageName", "com.seldevex.jymnq")));
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("NO_SUCH_METHOD", null));
    }
}
