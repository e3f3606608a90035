/*
 * Wraps a FrameReader so a caller can open a serial port, run the reader on a background thread,
 * register a tag listener and later stop it. ModelStart returns 0 on success and -1 when the port
 * cannot open or anything throws. ModelStop relies on the connection and thread that a successful
 * ModelStart created, so it must come after it.
 */
package com.yn.libsmartroom.module;

import com.yn.libsmartroom.reader.FrameReader;

public class proCRE9200Lib {

    FrameReader Operationhandler = new FrameReader();
    Thread thread;
    public int ModelStart(String com,int baudrate)
    {
        try {
            if (Operationhandler == null) {
                return -1;
            }
            if (Operationhandler.open(com,baudrate) != 0) {
                    System.out.println("无法打开串口！");
                    return -1;
            }
            Operationhandler.write2(new byte[]{});
            // The reader loops in run until stop clears its flag, so it needs its own thread.
            thread = new Thread(Operationhandler);
            thread.start();
            return 0;
        }catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }
    public void ModelStop()
    {
        try {
            Operationhandler.stop();
            // Waits for the read loop to finish its current pass after stop has cleared the
            // running flag.
            thread.join();
        }catch(Exception ex)
        {
            ex.printStackTrace();
            return;
        }
    }
    public void  RegRFIDDataInterface(RFIDDataInterface rfiddi)
    {
        // Can be called before or after start; dispatch reads the listener field on each frame.
        Operationhandler.setListener(rfiddi);
    }
}
