/*
 * Keeps a growing byte buffer in the public data array. Every append copies the old and new bytes
 * into a fresh array, and insert and delete rebuild it from the two slices around an index.
 * getBytes() returns the array itself, so a caller sees later replace calls but not later appends.
 */
package ztek.appletdb;

/**
 * 通信属性的数组
 *
 */

public class ByteArray {

	public byte[] data;

	int length;

	public ByteArray() {
		data = new byte[0];
	}

	public void clear() {
		data = new byte[0];
	}

	/**
	 * cap 调整长度
	 * @param cap
	 */
	public void AdjustCapability(long cap) {

		if (cap < 100) {
			return;
		}
	}

	public void Append(byte[] str) {
		byte[] tmp = new byte[str.length + data.length];
		for (int i = 0; i < data.length; i++) {
			tmp[i] = data[i];
		}
		for (int i = 0; i < str.length; i++) {
			tmp[data.length + i] = str[i];
		}
		data = tmp;
	}

	public void Append(String str) {
		if (str == null) {
			return;
		}
		this.Append(str.getBytes());
	}

	public void Append(byte str) {
		byte[] tmp = new byte[1 + data.length];
		for (int i = 0; i < data.length; i++) {
			tmp[i] = data[i];
		}
		tmp[data.length] = str;
		data = tmp;
	}

	public void Append(char str) {
		this.Append((byte) str);
	}

	public void Append(int str) {
		// Only the low eight bits survive the cast, so 300 is stored as 44.
		this.Append((byte) str);
	}

	public void AppendInt(String str) {
		this.Append((byte) java.lang.Integer.parseInt(str));
	}

	public byte[] getBytes() {
		return data;
	}

	// length为0或超出范围时取到末尾
	public byte[] getBytes(int index, int length) {
		// A zero or over-long length means up to the end: with 5 bytes, getBytes(2,0) and
		// getBytes(2,9) both return bytes 2 to 4.
		if ((length == 0) || (length > data.length - index)) {
			length = data.length - index;
		}
		byte[] tmp = new byte[length];
		for (int i = 0; i < length; i++)
			tmp[i] = data[i + index];
		return tmp;
	}

	public String getString() {
		return new String(data);
	}

	public String getString(int index, int length) {
		return new String(getBytes(index, length));
	}

	public void insert(int index, byte data) {
		byte[] first = index == 0 ? new byte[0] : getBytes(0, index);
		byte[] second = getBytes(index, 0);
		clear();
		Append(first);
		Append(data);
		Append(second);
	}

	public void delete(int index) {
		byte[] first = index == 0 ? new byte[0] : getBytes(0, index);
		// Deleting the last byte asks for a tail of length 0, which gives an empty array.
		byte[] second = getBytes(index + 1, 0);
		clear();
		Append(first);
		Append(second);
	}

	public void replace(int index, byte data) {
		this.data[index] = data;
	}
}
