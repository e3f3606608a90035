/*
 * Opens a serial device at a given baud rate through the android_serialport_api SerialPort class
 * and exposes its streams to FrameReader. The streams are fetched once in the constructor and
 * returned as they are by the getters; close shuts the port itself.
 */
package com.yn.libsmartroom.serial;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortConnection implements SerialConnection {

	/**
	 * <p> The port.
	 */
	private SerialPort port;

	/**
	 * <p> The output stream.
	 */
	private OutputStream output;

	/**
	 * <p> The input stream.
	 */
	private InputStream input;

	/**
	 * Static build values matching those in LibraryInfo.
	 */
	private static boolean debugEnabled = false;
	private static String packageName = "com.yn.libsmartroom";
	private static String buildType = "release";
	private static String buildMetadata = "";
	private static int versionCode = 1;
	private static String versionName = "1.0";

	public SerialPortConnection(File dev, final int baudrate) throws IOException {
		input = null; // 输入流
		output = null; // 输出流
		try {
			port = new SerialPort(dev, baudrate, 0);
			input = port.getInputStream();
			output = port.getOutputStream();
		} catch (SecurityException e) {
			e.printStackTrace();
			// Failures are printed and rethrown, so FrameReader.open sees the exception and
			// returns -1.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}


	@Override
	public final InputStream getInputStream() {
		return input;
	}

	@Override
	public final OutputStream getOutputStream() {
		return output;
	}


	@Override
	public final void close() {
		port.close();
	}

	/**
	 * Leaves the port and both streams null.
	 */
	public SerialPortConnection() {
	}
}
