/*
 * Checks that a named RecordStore keeps its records across close and reopen. Ids follow the order
 * the records were added, starting at 1. setRecord replaces record 1 with longer data that reads
 * back whole, and the next id after a reopen continues at 3.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cyraria.guard.J2meTestRunner;
import cyraria.guard.game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(J2meTestRunner.class)
public class RecordStoreTest {

    @Test
    public void savedRecordsReadBackAfterReopen() throws RecordStoreException {
        Game.context = RuntimeEnvironment.getApplication();
        RecordStore store = RecordStore.openRecordStore("teststore", true);
        assertEquals(0, store.getNumRecords());
        store.addRecord(new byte[]{1, 2}, 0, 2);
        store.addRecord(new byte[]{3}, 0, 1);
        store.setRecord(1, new byte[]{9, 8, 7}, 0, 3);
        store.closeRecordStore();

        RecordStore again = RecordStore.openRecordStore("teststore", true);
        assertEquals(2, again.getNumRecords());
        assertArrayEquals(new byte[]{9, 8, 7}, again.getRecord(1));
        assertArrayEquals(new byte[]{3}, again.getRecord(2));
        // New ids continue after the saved ones.
        again.addRecord(new byte[]{5}, 0, 1);
        again.closeRecordStore();
        assertArrayEquals(new byte[]{5}, RecordStore.openRecordStore("teststore", true).getRecord(3));
    }
}
