/*
 * Reads bytes from a serial port on its own thread and splits them into frames that start with
 * 0xBB and carry a two-byte body length at indexes 3 and 4. Tag data from 0x22 command frames goes
 * to a registered listener as hex text. open must succeed before run, write2 or stop, since each
 * goes through the connection it creates. run keeps unfinished bytes between reads and hands each
 * batch to extractFrames, which removes complete frames and returns the leftover.
 */
package com.yn.libsmartroom.reader;

import com.yn.libsmartroom.serial.SerialPortConnection;
import com.yn.libsmartroom.module.RFIDDataInterface;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 数据帧读取器
 * 
 * 数据帧以 0xBB 开头，下标 3、4 的两个字节为帧正文长度，整帧长度为正文长度加 8 个字节
 * 
 */
 public final class FrameReader implements Runnable {
	
	// 控制线程是否运行
	private volatile boolean running;
	// 串口连接
	private SerialPortConnection serialConnection = null;
	// 串口号
	private String portPath;
	private int baudRate;
	// 字节读取缓存
	private byte[] readBuffer;
	// 按帧格式接收字节
	private ByteBuffer frameBuffer;

	private boolean inFrame;
	private byte lastByte;

	private RFIDDataInterface listener = null;

	public FrameReader() {
		running = true;
		// Each read takes up to this many bytes; frames are assembled in a separate array inside
		// run.
		readBuffer = new byte[8092];
		frameBuffer = ByteBuffer.allocate(2048);
		inFrame = false;
		lastByte = 0;
		listener = null;
	}
	
	/**
	 * <p> 设置串口号和波特率，并打开串口。
	 * 
	 * @param com 串口号。
	 */
	public final int open(final String com, final int baudrate) {
		// Returns 0 when the connection opens and -1 when its constructor throws; the message is
		// printed, not rethrown.
		int res = 0;
		try {
			this.portPath = com;
			this.baudRate = baudrate;
			serialConnection = new SerialPortConnection(new File(this.portPath), this.baudRate);

			// Re-arms the loop flag, so a reader stopped earlier can be opened and run again.
			running = true;
		} catch(Exception e) {
			System.out.println(e.getMessage());
			res = -1;
		}
		
		return res;
	}
	
	/**
	 * 发送一帧空数据。
	 */
	public final void sendEmptyFrame() {
		this.write2(new byte[] {});
	}

	/**
	 * 发送一帧空数据
	 */
	private void resetParser() {
		this.write2(new byte[]{});
	}
	
	public final void setListener (RFIDDataInterface listener) {
		// May be null; frames then still parse but their data is dropped.
		this.listener = listener;
	}
	
	/**
	 * 对外提供的数据发送接口
	 * 
	 * @param bytes
	 */
	public final void write2(final byte[] bytes) {
		// Write errors are printed and swallowed, so callers get no signal that a send failed.
		try {
			OutputStream out = serialConnection.getOutputStream();
			out.write(bytes);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>
	 * Reads the incoming data.
	 * 
	 * @see Runnable#run()
	 */
	@Override
	public final void run() {
		InputStream in;
		// Holds bytes of a frame that has not fully arrived, carried into the next read.
		byte[] buf = new byte[0];
		int retlen;
		byte[] temp;
		while (running) {
			try {
				in = serialConnection.getInputStream();
				retlen = in.read(readBuffer, 0, readBuffer.length);
				// A read of 0 or -1 adds nothing and the leftover stays as it was.
				if (retlen > 0) {
					// 未完整到达的字节放在新读入的字节之前
					temp = Arrays.copyOf(buf, buf.length + retlen);
					System.arraycopy(readBuffer, 0, temp, buf.length, retlen);
					buf = extractFrames(temp);
				}
				// Pauses 10 ms between reads; an exception is printed and the loop tries again
				// while running stays true.
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 提取数据帧
	 * @param buffer
	 * @return
	 */
	private byte[] extractFrames (byte[] buffer) {
		// Five bytes are the minimum to read the length at indexes 3 and 4; shorter input is kept
		// as leftover.
		if (buffer.length < 5) {
			return buffer;
		}

		try {
			byte[] temp;
			// 0xBB 是数据帧的开始标志
			if (buffer[0] == (byte) 0xBB) {
				// 数据帧正文的长度，数据帧的长度还需要加上 8 个字节的附加数据
				int len = ((buffer[3] & 0xff) << 8) + (buffer[4] & 0xff);
				// Example: bytes 3 and 4 of 0x00 0x11 give a body of 17 and a 25-byte frame.
				byte[] frame = new byte[len + 8];

				// 数据帧还没有完整到达，原样返回
				if (buffer.length < frame.length) {
					return buffer;
				}

				// 从整段字节数组中取出完整的数据帧
				System.arraycopy(buffer, 0, frame, 0, frame.length);
				dispatchFrame(frame);

				// 从整段字节数组中删除刚刚处理的帧数据。
				temp = new byte[buffer.length - frame.length];
				System.arraycopy(buffer, frame.length, temp, 0, temp.length);
			} else {
				// 开始位置不是帧头，跳过一个字节
				temp = new byte[buffer.length - 1]; // 偏移一个字节
				System.arraycopy(buffer, 1, temp, 0, temp.length);
			}

			// Recursing on the rest handles every complete frame in the batch and returns only the
			// trailing partial bytes.
			return extractFrames(temp);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		// Reached only after an exception; the empty result discards all buffered bytes.
		return new byte[0];
	};
	
	/**
	 * <p>
	 * 解析字节。
	 * 
	 * @param in 字节。
	 * @param length 有效的字节长度。
	 */
	private void parseBytes(byte[] in, int length) {
		if (in.length < 5) {
			return;
		}

		int framelen = 0;
		byte data; // 待处理的数据
		for (int i = 0; i < length; ++i) {
			data = in[i];

			switch (data) {
			case 0x7E: // 0x7E 作为数据帧结束符
				frameBuffer.put(data);

				if (i == framelen + 5) {
					framelen = 0;
					if (inFrame) {
						frameBuffer.position();
						dispatchFrame(frameBuffer.array());
						inFrame = false;
						frameBuffer.clear();
					}
				}

				break;
			case (byte) 0xBB:
				frameBuffer.put(data);
				inFrame = true;

				break;
			default:
				if (inFrame) {
					frameBuffer.put(data);

					if (i == 4) {
						framelen = data;
					}
				}
				
				break;
			}
			
			lastByte = data;
		}
	}
	
	/**
	 * <p>
	 * 处理读入的数据帧，将 0x22 类型帧中的数据转换成字符串交给监听器。
	 * 
	 * @param bytes 待处理的数据帧。
	 */
	private void dispatchFrame(final byte[] bytes) {
		// Index 2 holds the command byte; frames with any other command are ignored.
		byte cmd = bytes[2];
		
		switch (cmd) {
		case 0x22: {

			// Copies from index 7 up to but not including bytes[4] + 5, using only the low length
			// byte; with bytes[4] = 17 that is indexes 7 to 21, 15 bytes.
			byte[] result = Arrays.copyOfRange(bytes, 7, bytes[4] + 5);
			String sn = HexUtils.toHexString(result);
			if(this.listener!=null) {
				listener.inputEPCDataInfo(sn);
			}
			break;
		}
		}
	}


	/**
	 * <p> 停止线程。
	 * 
	 */
	public final void stop() {
		// Cleared first so the read loop exits after its current pass, then the port is closed.
		this.running = false;
		this.write2(new byte[] {});
		// 关闭串口连接
		serialConnection.close();
	}
}
