/*
 * Wraps a TextField in a Form with a popup choice of text conversion: none, or mode 1 or 2 passed
 * to GB2GBK.convert. The chosen index is kept in the record store "font" as decimal text. The
 * constructor loads it to preselect the popup, and each getString call saves the current choice
 * before returning the converted text. The remaining public methods pass straight through to the
 * TextField.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class TextBoz extends Form {

	private TextField tbx;
	private String[] list = { "不转换", "繁体","火星文" };
	private ChoiceGroup group;
	private int change;

	//被替换的文本，要替换的，表现内容.
	public static String replace(String old, String news, String text) {
		// Returns null if any argument is null. Otherwise each pass copies the text before the
		// first match plus the replacement, then keeps only the text after the match. For example,
		// replace("ab","x","1ab2ab") appends "1x", then "2x", then "", giving "1x2x".
		if (text == null || old == null || news == null) {
			return null;
		} else {
			StringBuffer bf1 = new StringBuffer();
			int n = -1;
			while ((n = text.indexOf(old)) != -1) {
				bf1.append(text.substring(0, n) + news);
				text = text.substring(n + old.length());
			}
			bf1.append(text);
			return bf1.toString();//返回替换后的内容.
		}
	}

	public TextBoz(String title, String text, int maxSize, int constraints) {
		// The title carries the field's character limit, so the user sees the maximum size before
		// typing.
		super(title + "（" + maxSize + "字)");
		tbx = new TextField("", text, maxSize, constraints);
		// The saved choice is loaded before the ChoiceGroup is built so it can be preselected; a
		// missing or unreadable record gives 0.
		change =loadConversion();
		group = new ChoiceGroup("选译字体", Choice.POPUP, list, null);
		group.setSelectedIndex(change, true);
		super.append(tbx);
		super.append(group);
		super.append("-------------" + "\n示例团队出品" + "\nQQ:123456789" + "\n官网：http://studio.example"+
		"\n未经允许，请勿修改");
	}

	public String getString() {
		GB2GBK converter = new GB2GBK();
		String news = new String();
		// The selection is read and persisted on every call, so the next TextBoz opens with the
		// same choice.
		change = group.getSelectedIndex();
		saveConversion();
		// The popup has three entries, so indices 0 to 2 cover every selection; index 0 returns
		// the text unconverted.
		switch (change) {
		case 0:
			news = tbx.getString();
			break;
		case 1:
			news = converter.convert(tbx.getString(), 0, 1);
			break;
		case 2:
			news = converter.convert(tbx.getString(), 0, 2);
			break;
		}
		converter = null;
		return news;
	}

	public void setString(String short1) {
		tbx.setString(short1);
	}

	public void delete(int cm, int couter) {
		tbx.delete(cm, couter);

	}
	private void saveConversion() {
		// The index is stored as its decimal digits in the default encoding, matching the parse in
		// loadConversion.
		byte[] fontbyte = String.valueOf(group.getSelectedIndex()).getBytes();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("font", true);
			if (rs.getNumRecords() < 1) {
				rs.addRecord(fontbyte, 0, fontbyte.length);
			}
			rs.setRecord(1, fontbyte, 0, fontbyte.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private int loadConversion() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("font", false);
			byte[] data = rs.getRecord(1);
			// Parsing sets the field directly. Any failure, such as no store, no record 1 or
			// non-numeric data, goes to the catch and resets it to 0.
			change = Integer.parseInt(new String(data));
			rs.closeRecordStore();
		} catch (Exception e) {
			change = 0;
		}
		rs = null;
		return change;
	}

	public int getCaretPosition() {
		return tbx.getCaretPosition();
	}

	public int getConstraints() {
		return tbx.getConstraints();
	}

	public int getMaxSize() {
		return tbx.getMaxSize();
	}

	public void insert(char[] data, int offset, int length, int position) {
		tbx.insert(data, offset, length, position);
	}

	public void insert(String src, int position) {
		tbx.insert(src, position);
	}

	public int setMaxSize(int maxSize) {
		return tbx.setMaxSize(maxSize);
	}

	public void setConstraints(int constraints) {
		tbx.setConstraints(constraints);
	}

	public void setChars(char[] data, int offset, int length) {
		tbx.setChars(data, offset, length);
	}
}
