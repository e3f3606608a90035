/*
 * Each test links two pseudo-terminals with socat in a fresh temporary folder, runs the library on
 * one end, plays the reader on the other, then stops the library and socat. Checked: ModelStart's
 * 0 or -1, ModelStop ending the thread, write2 passing bytes unchanged, and tag frames reaching
 * the listener as hex EPCs.
 */
package com.yn.libsmartroom.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library as an app uses it, on a socat pseudo-terminal pair that stands in for the
 * reader's serial line: the library on "reader", the reader's side on "device".
 */
public class proCRE9200LibTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Process socat;
    private File reader;
    private File device;
    private final proCRE9200Lib lib = new proCRE9200Lib();

    @Before
    public void startLine() throws Exception {
        reader = new File(folder.getRoot(), "reader");
        device = new File(folder.getRoot(), "device");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + reader, "pty,raw,echo=0,link=" + device)
                .inheritIO().start();
        // socat makes the links after starting, so this polls up to 100 times 50 ms, 5 s in all,
        // and simply ends if they never appear.
        for (int i = 0; i < 100 && !(reader.exists() && device.exists()); i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void stopLine() {
        socat.destroy();
    }

    @Test(timeout = 10000)
    public void startAnswersZeroAndStopEndsTheThread() {
        assertEquals(0, lib.ModelStart(reader.getPath(), 115200));
        lib.ModelStop();
        // Checked as soon as ModelStop returns, so ModelStop must wait for the thread to finish.
        assertFalse(lib.thread.isAlive());
    }

    @Test(timeout = 10000)
    public void startOnAPortThatCannotBeOpenedAnswersMinusOne() throws Exception {
        // The missing path fails the stub's read-and-write check, so no port is opened.
        assertEquals(-1, lib.ModelStart(new File(folder.getRoot(), "missing").getPath(), 115200));
        // a plain file opens, but setting it up as a serial port fails
        assertEquals(-1, lib.ModelStart(folder.newFile("plain").getPath(), 115200));
    }

    @Test(timeout = 10000)
    public void write2SendsBytesToTheReader() throws Exception {
        byte[] command = {(byte) 0xBB, 0x00, 0x27, 0x00, 0x03, 0x22, 0x27, 0x10, (byte) 0x83, 0x7E};
        assertEquals(0, lib.ModelStart(reader.getPath(), 115200));
        try (InputStream in = new FileInputStream(device)) {
            lib.Operationhandler.write2(command);
            byte[] got = new byte[command.length];
            for (int n = 0; n < got.length; ) {
                // A read may return fewer bytes than asked, so this loops until all ten have come.
                n += in.read(got, n, got.length - n);
            }
            assertArrayEquals(command, got);
        } finally {
            lib.ModelStop();
        }
    }

    @Test(timeout = 10000)
    public void eachTagFrameReachesTheListenerAsUpperCaseHexEvenInParts() throws Exception {
        List<String> epcs = new CopyOnWriteArrayList<>();
        lib.RegRFIDDataInterface(epcs::add);
        assertEquals(0, lib.ModelStart(reader.getPath(), 115200));
        try (OutputStream out = new FileOutputStream(device)) {
            out.write(bytes("01 02 03"));
            // A complete tag frame, after three stray bytes that must be skipped; the expected EPC
            // is the twelve bytes after 30 00.
            out.write(bytes("BB 02 22 00 0E 30 00 E2 00 00 17 22 11 01 23 45 67 89 AB C5 10 7E"));
            // A frame of another kind, which must not reach the listener.
            out.write(bytes("BB 01 27 00 03 22 27 10 83 00 7E"));
            out.write(bytes("BB 02 22 00 0E 30 00 00 0A 0B"));
            // The last frame arrives in two writes 300 ms apart, so its first part must be kept
            // until the rest comes.
            Thread.sleep(300);
            out.write(bytes("0C 0D 0E 0F 10 11 12 13 FF C5 10 7E"));
            while (epcs.size() < 2) {
                Thread.sleep(50);
            }
            // Extra wait lets any further EPC arrive before the list is compared, so a third one
            // fails the test.
            Thread.sleep(300);
            assertEquals(Arrays.asList("E200001722110123456789AB", "00379319F24A33CCE0D6DCEB"), epcs);
        } finally {
            lib.ModelStop();
        }
    }

    /**
     * Parses space-separated hex, so "BB 7E" gives the bytes 0xBB and 0x7E.
     */
    private static byte[] bytes(String hex) {
        String[] parts = hex.split(" ");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return result;
    }
}
