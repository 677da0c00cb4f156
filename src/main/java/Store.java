import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** mGuard's settings in one record store: record 1 own number, 2 friend's number, 3 message. */
public final class Store {

    private RecordStore records;

    public Store(String defaultMessage) {
        try {
            records = RecordStore.openRecordStore("mGuard", true);
            // Only on first open: ids are given from 1 in adding order, which fixes 1 own number,
            // 2 friend's, 3 message.
            if (records.getNumRecords() == 0) {
                add("99999999");
                add("99999999");
                add(defaultMessage);
            }
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private void add(String value) throws RecordStoreException {
        byte[] data = value.getBytes();
        records.addRecord(data, 0, data.length);
    }

    public String read(int id) {
        try {
            byte[] data = records.getRecord(id);
            // A record with no data reads as null in MIDP, so an empty string written reads back
            // as "".
            return data == null ? "" : new String(data);
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void write(String value, int id) {
        try {
            byte[] data = value.getBytes();
            records.setRecord(id, data, 0, data.length);
        } catch (RecordStoreException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
