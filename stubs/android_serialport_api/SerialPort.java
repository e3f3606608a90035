/*
 * Stand-in for android_serialport_api.SerialPort, the serial-port class that Android
 * apps ship beside this library (its native code loads only on Android). This one works
 * on Linux: it sets the device up with `stty -F` (coreutils) and opens it as a file.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	private FileInputStream input;
	private FileOutputStream output;

	/**
	 * flags is ignored here, while the public class passes it to its native open; on an unreadable
	 * device that class also first tries a chmod through su.
	 */
	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		if (!device.canRead() || !device.canWrite()) {
			throw new SecurityException("Cannot read and write " + device);
		}
		// raw bytes; a read comes back after 0.1 s without data, so a reading thread can stop
		Process stty = new ProcessBuilder("stty", "-F", device.getPath(), String.valueOf(baudrate),
				"raw", "-echo", "min", "0", "time", "1").inheritIO().start();
		try {
			if (stty.waitFor() != 0) {
				throw new IOException("stty failed on " + device);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		input = new FileInputStream(device);
		output = new FileOutputStream(device);
	}

	public InputStream getInputStream() {
		return input;
	}

	public OutputStream getOutputStream() {
		return output;
	}

	public void close() {
		try {
			input.close();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
