package jp.co.seldevex.typesetting.bridgedifference.depub.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DfepubFileSignInfoList implements Serializable {
	// Serial版本号
	private static final long serialVersionUID = 5183941314770260783L;

	/**
	 * File signatureInfo对象列表
	 */
	private List<DfepubFileSignInfo> _fileSignList = null;

	/**
	 * 列表引数
	 */
	private int _listArg = 0;

	/**
	 * 构造方法
	 *
	 * @param initialCapacity
	 */
	public DfepubFileSignInfoList(int initialCapacity) {
		_fileSignList = new ArrayList<DfepubFileSignInfo>(initialCapacity);
	}

	/**
	 * 返回指定位置的元素
	 *
	 * @param index
	 *            位置
	 * @return 元素
	 */
	public DfepubFileSignInfo get(int index) {
		return _fileSignList.get(index);
	}

	/**
	 * 返回文件大小
	 *
	 * @return 文件大小
	 */
	public int getFileSize() {
		// Reads the entry chosen by the last selectArg call. Before any call the list is empty, so
		// get(0) throws.
		return _fileSignList.get(_listArg).getFileSize();
	}

	/**
	 * 返回哈希值
	 *
	 * @return 哈希值的配列
	 */
	public byte[] getHashValue() {
		return _fileSignList.get(_listArg).getHashValue();
	}

	/**
	 * 设定列表引数
	 *
	 * @param index
	 *            列表引数
	 */
	public void selectArg(int index) {
		// Each call inserts a new empty entry at index, shifting later entries up, and makes it
		// the current one. index must lie in 0..size().
		_listArg = index;
		_fileSignList.add(index, new DfepubFileSignInfo());
	}

	/**
	 * 设定文件大小
	 *
	 * @param fileSize
	 *            文件大小
	 */
	public void setFileSize(int fileSize) {
		_fileSignList.get(_listArg).setFileSize(fileSize);
	}

	/**
	 * 设定哈希值
	 *
	 * @param hashValue
	 *            哈希值的配列
	 */
	public void setHashValue(byte[] hashValue) {
		_fileSignList.get(_listArg).setHashValue(hashValue);
	}

	/**
	 * 返回列表元素的数目
	 *
	 * @return 数目
	 */
	public int size() {
		return _fileSignList.size();
	}
}
