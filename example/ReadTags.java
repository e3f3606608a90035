/*
 * Registers a listener that prints each EPC string it is given, starts the reader on the port and
 * baud from the arguments, and stops it once a byte arrives on standard input.
 */
import com.yn.libsmartroom.module.RFIDDataInterface;
import com.yn.libsmartroom.module.proCRE9200Lib;

/**
 * Reads tags from the reader on PORT at BAUD and prints each EPC on a line; Enter stops.
 * Run after the build: java -cp target/classes example/ReadTags.java PORT BAUD
 */
public class ReadTags {

    public static void main(String[] args) throws Exception {
        proCRE9200Lib reader = new proCRE9200Lib();
        reader.RegRFIDDataInterface(new RFIDDataInterface() {
            @Override
            public void inputEPCDataInfo(String epcData) {
                System.out.println(epcData);
            }
        });
        if (reader.ModelStart(args[0], Integer.parseInt(args[1])) != 0) {
            return;
        }
        // Blocks the main thread; EPCs keep printing through the listener meanwhile.
        System.in.read();
        reader.ModelStop();
    }
}
