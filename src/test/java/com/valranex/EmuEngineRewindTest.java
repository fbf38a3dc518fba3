package com.valranex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EmuEngineRewindTest {

    /** The rewind slider can ask for its maximum (= number held): the engine clamps it to the oldest. */
    @Test
    public void rewindBeyondOldestSnapshotLoadsOldest() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        EmuEngine.init();
        EmuEngine.setPlayBackStateSave(true, 15, 2, new File(dir, "playBack").getPath());
        ByteBuffer frame = ByteBuffer.allocateDirect(EmuEngine.getMaxWidth() * EmuEngine.getMaxHeight() * 2);
        for (int i = 0; i < 45; i++) {
            EmuEngine.run(frame, null);
        }
        assertEquals(2, EmuEngine.getPlayBackStateNum());
        byte[] newest = stateAfterRewind(dir, 0), oldest = stateAfterRewind(dir, 1);
        assertFalse(Arrays.equals(newest, oldest));
        assertArrayEquals(oldest, stateAfterRewind(dir, 2));
        EmuEngine.unInit();
    }

    private static byte[] stateAfterRewind(File dir, int steps) throws Exception {
        File state = new File(dir, "rewind" + steps + ".state");
        EmuEngine.loadPlayBackState(steps);
        EmuEngine.saveState(state.getPath());
        return Files.readAllBytes(state.toPath());
    }
}
