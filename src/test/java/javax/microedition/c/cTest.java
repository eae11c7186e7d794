package javax.microedition.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cyraria.guard.J2meTestRunner;
import cyraria.guard.game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(J2meTestRunner.class)
public class cTest {

    @Test
    public void savedRecordsReadBackAfterReopen() throws e {
        Game.context = RuntimeEnvironment.getApplication();
        c store = c.a("teststore", true);
        assertEquals(0, store.a());
        store.a(new byte[]{1, 2}, 0, 2);
        store.a(new byte[]{3}, 0, 1);
        store.a(1, new byte[]{9, 8, 7}, 0, 3);
        store.b();

        c again = c.a("teststore", true);
        assertEquals(2, again.a());
        assertArrayEquals(new byte[]{9, 8, 7}, again.a(1));
        assertArrayEquals(new byte[]{3}, again.a(2));
        // New ids continue after the saved ones.
        again.a(new byte[]{5}, 0, 1);
        again.b();
        assertArrayEquals(new byte[]{5}, c.a("teststore", true).a(3));
    }
}
