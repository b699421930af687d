/*
 * Walks the elements of an EPUB container document to find the path of the package (OPF) file.
 * visitElement pushes each element from the container root on into checkList, and visitStart pops
 * the top entry, so the list follows the current element path. The first rootfile directly under
 * rootfiles that declares the OPF media type puts its decoded full-path into result.opfPath.
 */
package jp.co.dalvozo.epub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.BridgeFileUtils;
import unnamed.ElementVisitor;
import unnamed.XmlEvent;

/**
 * 解析EPUB容器。
 */
public final class EpubContainerAnalyzer implements ElementVisitor {

	public final EpubBook converter;
	public final List<XmlEvent> checkList;
	public final ContainerResult result;

	/** 构造方法 */
	public EpubContainerAnalyzer(EpubBook converter) {
		this.converter = converter;
		checkList = Collections.synchronizedList(new ArrayList<XmlEvent>());
		result = new ContainerResult();
	}

	@Override
	public final boolean visitStart(XmlEvent elem) {
		// Pops the innermost tracked element. Before a container element is seen the list is empty
		// and nothing happens.
		if (checkList.size() > 0) {
			checkList.remove(checkList.size() - 1);
		}
		return true;
	}

	@Override
	public final void visitEnd(XmlEvent elem) {
	}

	@Override
	public final boolean visitElement(XmlEvent elem) {
		boolean isContinue = true;
		String ename = elem.name;
		Map<String, String> attr = elem.attributes;

		// Reaching a container element resets the path, so any elements before it are ignored.
		if (ename.equalsIgnoreCase("container")) {
			checkList.clear();
			checkList.add(elem);
		} else if (checkList.size() > 0) {
			if (checkList.get(checkList.size() - 1).name.equalsIgnoreCase("rootfiles") && ename.equalsIgnoreCase("rootfile")) {
				String fullPath = BridgeFileUtils.urlDecode(attr.get("full-path"));
				String mediaType = attr.get("media-type");
				// A rootfile with a missing or different media type is pushed like any other
				// element. A match sets opfPath and makes this method return false instead of
				// true, and the match is not pushed.
				if (mediaType != null && mediaType.equalsIgnoreCase("application/oebps-package+xml")) {
					result.opfPath = fullPath;
					isContinue = false;
				}
			}

			if (isContinue) {
				checkList.add(elem);
			}
		}

		return isContinue;
	}

	/**
	 * toString.
	 */
	@Override
	public final String toString() {
		return "EPUBContainerAnalyzer [epubConvert=" + converter + ", chkList=" + checkList + ", result=" + result + "]";
	}

	/**
	 * 解析容器结果。
	 */
	public static final class ContainerResult {
		/** opf 文件路径 */
		public String opfPath = null;
	}
}
