/*
 * Keeps an in-memory list of MarkInfo markers for one content file and moves it to and from a
 * marker file beside that content. Each load and save method turns a null or empty path into
 * contentPath and swaps the content extension for the marker extension. Each then reads or writes
 * the same layout: an int count followed by that many serialized MarkInfo objects. loadMarkers and
 * saveMarkers work on the held list, while getMarksDataInfo and setMarksInfo use a list the caller
 * supplies or receives. I/O and class-lookup failures are caught here, so callers see only an
 * empty or partial result or a false return.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;

import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SafeObjectInputStream;

/**
 * 目印クラス
 */
public class MarkerFileStream implements Serializable {
	
	public static final String CONTENT_FILE_EXTENSION = ".zbf";
	public static final String MARKER_FILE_EXTENSION = ".zbn";
			
	
	private static final long serialVersionUID = 15151515151515L; // clidデータのバージョン
    private String contentPath; // ファイルのパス
	/**
	 * Starts empty. loadMarkers and setMarkerInfos replace it outright, and getMarkerInfos hands
	 * out this same list, so changes made through it show up here.
	 */
	private ArrayList<MarkInfo> MarkInfos;

	public MarkerFileStream(String strContentPath) {
		super();
		contentPath = strContentPath;
		MarkInfos = new ArrayList<MarkInfo>(0);
	}

	/**
	 * 目印のデータ数を返します
	 * @return	intデータ
	 */
	public int MarkerCount(){
		return MarkInfos.size();
	}
	
	/**
	 * 目印を取得します
	 * @param Index Arrayの何番目か
	 * @return	MarkInfo　構造体
	 */
	public MarkInfo getMarker(int Index){
		// Only the upper bound is checked: an index at or past the size gives null, while a
		// negative index passes and ArrayList.get throws IndexOutOfBoundsException.
		if(Index < MarkInfos.size()){
			return MarkInfos.get(Index);
		}else{
			return null;
		}
	}
	
	public ArrayList<MarkInfo> getMarkerInfos() {
		return MarkInfos;
	}
	
    /**
     * 保存されたマークを取得
     * @param strPath　マークファイルのパス
     * @return 成功 ArrayList型MarkInfo
     *         失敗 空のArrayList型MarkInfo
     */	
	public ArrayList<MarkInfo> getMarksDataInfo(String strPath){
	
		MarkInfo tmp1 = null;
		ArrayList<MarkInfo> tmp3 = new ArrayList<MarkInfo>(0);	// ArrayList型
		if ((strPath == null)||(strPath.length() == 0)) {
			strPath = contentPath;
		}
		// For "/books/a.zbf", the cut at the last ".zbf" gives "/books/a", and the next line makes
		// "/books/a.zbn". A path without ".zbf" makes lastIndexOf return -1, and substring then
		// throws StringIndexOutOfBoundsException outside the try.
		strPath = strPath.substring(0, strPath.lastIndexOf(CONTENT_FILE_EXTENSION));
		strPath = strPath.concat(MARKER_FILE_EXTENSION);

		FileInputStream fis = null;
		SafeObjectInputStream ois = null;
		try {
			fis = new FileInputStream(strPath);
			ois = new SafeObjectInputStream(fis);

			// 件数と MarkInfo を順に読み込んで復元する
			ois.initList();
			int i = ois.readInt();
			// The result list is rebuilt once the count is read, so a failure inside the loop
			// returns the markers read so far instead of an empty list. Null objects from the
			// stream are kept as null entries.
			tmp3 = new ArrayList<MarkInfo>(i);
			for (int idx = 0; idx < i; idx++) {
				tmp1 = (MarkInfo) ois.readObject();
				if(tmp1 != null){
					ois.resolveClass(ObjectStreamClass.lookup(tmp1.getClass()));
				}
				tmp3.add(idx, tmp1);
			}	
			
			ois.close();
			fis.close();
		} 
		catch (IOException e) {
		} catch(ClassNotFoundException e2){
			
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return tmp3;
	}
	
	/**
     * 目印の注釈文字を取得
     * @param Index　MarkInfoの　配列添字Index
     * @return 注釈が無い場合	nullポインタ
     * @return 注釈が有る場合	文字列
     */
	public String getNoteData(int Index){
		MarkInfo tmp2;
		if(Index < MarkInfos.size()){
			tmp2 = MarkInfos.get(Index);
		}else{
			tmp2 = null;
		}
	    return (tmp2 == null) ? null : tmp2.getNoteString();
	}
	
	/**
	 * 目印を読み込みます
	 * @param strPath　目印ドキュメントプレートのパス 
	 * @return なし
	 */
	public void loadMarkers(String strPath) {
		MarkInfo tmp1;

		if ((strPath == null)||(strPath.length() == 0)) {
			strPath = contentPath;
		}
		strPath = strPath.substring(0, strPath.lastIndexOf(CONTENT_FILE_EXTENSION));
		strPath = strPath.concat(MARKER_FILE_EXTENSION);

		FileInputStream fis = null;
		SafeObjectInputStream ois = null;
		try {
			fis = new FileInputStream(strPath);
			ois = new SafeObjectInputStream(fis);

			// 件数と MarkInfo を順に読み込んで復元する
			ois.initList();		
			int i = ois.readInt();
			// The held list is replaced here. A failure before this line leaves the previous
			// markers in place; a failure during the loop leaves only those read so far.
			MarkInfos = new ArrayList<MarkInfo>(i);
			for (int idx = 0; idx < i; idx++) {
				tmp1 = (MarkInfo)ois.readObject();
				if(tmp1 != null){
					ois.resolveClass(ObjectStreamClass.lookup(tmp1.getClass()));
				}
				MarkInfos.add(idx,tmp1);
			}
			ois.close();
			fis.close();
		} 
		catch (IOException e) {
		} catch(ClassNotFoundException e2){
			
		}finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}

		return;
	}
	
	/**
	 * 配列の全てのデータを削除します
	 * @param なし
	 * @return true = 正常
	 *		   false = 失敗
	 */
	public boolean removeBookMarkersInfo(){
		// This returns true once the list is emptied.
		for(int i = MarkInfos.size() - 1;i >= 0; i--){
			// Removing from the end means no element has to shift; for three markers the indices
			// go 2, 1, 0.
			MarkInfos.remove(i);
		}
		return true;
	}
	
	/**
	 * MarkInfoの配列の指定した要素を削除します
	 * @param Index
	 * @return true = 正常
	 *		   false = 失敗
	 */
	public boolean removeMarker(int Index){
		// As in getMarker, a negative index is not caught, and remove throws instead of returning
		// false.
		if(Index < MarkInfos.size()){
			MarkInfos.remove(Index);
			return true;
		}
		return false;
	}

	/**
	 * 目印を保存します
	 * @param strPath　目印ドキュメントプレートのパス
	 * @return なし
	 */
	public void saveMarkers(String strPath) {
		if ((strPath == null)||(strPath.length() == 0)) {
			strPath = contentPath;
		}
		strPath = strPath.substring(0, strPath.lastIndexOf(CONTENT_FILE_EXTENSION));
		strPath = strPath.concat(MARKER_FILE_EXTENSION);

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// false opens the file for overwrite, so the marker file holds only the current list.
			// On any failure nothing is reported and the method just returns.
			fos = new FileOutputStream(strPath, false);
			oos = new ObjectOutputStream(fos);

			// 件数と MarkInfo を順に保存
			int size = MarkInfos.size();
			oos.writeInt(size);
			for(int i=0;i<size;i++){
				oos.writeObject(MarkInfos.get(i));
			}
		} catch (FileNotFoundException e1) {
			
		} catch (IOException e) {
			
		} finally { 
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return;
	}
	
	/**
	 * アレイに目印情報配列をセットする
	 * @param markerinfos セットする配列
	 * @return なし
	 */
	public void setMarkerInfos(
			ArrayList<MarkInfo> markerinfos
	){
		// Keeps the caller's list itself, not a copy; passing null makes later MarkerCount and
		// getMarker calls throw NullPointerException.
		MarkInfos = markerinfos;
	}

	/**
     * 目印オプションから取得された情報をファイルに保存
     * @param strPath　マークファイルのパス
     * @param markinfo  保存する目印の構造体
     * @return 成功 true、失敗 false
     */	
	public boolean setMarksInfo(String strPath, ArrayList<MarkInfo> markinfo) {
		if((strPath == null)||(strPath.length() == 0)){
			strPath = contentPath;
		}
		strPath = strPath.substring(0, strPath.lastIndexOf(CONTENT_FILE_EXTENSION));
		strPath = strPath.concat(MARKER_FILE_EXTENSION);

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
        try {
	          fos = new FileOutputStream(strPath,false);
	          oos = new ObjectOutputStream(fos);
	          // 件数と MarkInfo を順に保存
	          
	          int size = markinfo.size();
	          oos.writeInt(size);
	          for(int i=0;i<size;i++){
	          	oos.writeObject(markinfo.get(i));
	          }
        } catch (FileNotFoundException e) {
        	return false;
        } catch (IOException e) {
        	return false;
        } finally { 
	        if (oos != null) {
	        	try {
	        		oos.close();
	        	} catch (IOException e) {
	        	}
	        }
	        if (fos != null) {
	        	try {
	        		fos.close();
	        	} catch (IOException e) {
	        	}
	        }
        }
        return true;
	}
}
