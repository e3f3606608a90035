package com.yn.libsmartroom.serial;

import java.io.InputStream;
import java.io.OutputStream;

public interface SerialConnection {
	
	/**
	 * <p> Closes the connection.
	 */
	void close();

	/**
	 * <p> Gets the InputStream.
	 * 
	 * @return The connection's InputStream.
	 */
	InputStream getInputStream();
	
	/**
	 * <p> Gets the OutputStream.
	 * 
	 * @return The connection's OutputStream.
	 */
	OutputStream getOutputStream();

}
