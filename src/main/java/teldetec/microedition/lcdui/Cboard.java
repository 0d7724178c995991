/*
 * Keeps one clipboard string in the record store "clipboard". save writes it as modified UTF-8
 * into record 1, and get reads it back. Both methods swallow every exception, so a failed save
 * leaves the old value, and a failed get returns the empty string.
 */
package teldetec.microedition.lcdui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Cboard {

	public void save(String lnt) {
		RecordStore rs = null;
		ByteArrayOutputStream RecordStream = new ByteArrayOutputStream();
		DataOutputStream RecordWrite = new DataOutputStream(RecordStream);
		try {
			RecordWrite.writeUTF(lnt);
			byte[] fontbyte = RecordStream.toByteArray();
			RecordWrite.close();
			RecordStream.close();
			rs = RecordStore.openRecordStore("clipboard", true);
			// A new store has no records, so one is added first to give setRecord a record 1 to
			// overwrite. This relies on the first added record getting id 1.
			if (rs.getNumRecords() < 1) {
				rs.addRecord(fontbyte, 0, fontbyte.length);
			}
			rs.setRecord(1, fontbyte, 0, fontbyte.length);
			rs.closeRecordStore();
			RecordWrite.close();
			RecordStream.close();
		} catch (Exception e) {
		}
	}

	public String get() {
		String lnt="";
		RecordStore rs = null;
		try {
			// With create set to false, a missing store throws, so get falls back to "".
			rs = RecordStore.openRecordStore("clipboard", false);
			byte[] data = rs.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			lnt=dis.readUTF();
			bais.close();
			dis.close();
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return lnt;
	}
}
