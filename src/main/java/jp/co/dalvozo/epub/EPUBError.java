/*
 * Builds one readable error string from a category code, a detail code and an optional free-text
 * message. The two nested enums define the codes. The category text comes first, the detail text
 * follows, and the message is added in parentheses.
 */
package jp.co.dalvozo.epub;

/**
 * 为错误代码控制，设定公共的错误代码和错误信息的获得。
 */
public final class EPUBError {
	/**
	 * 返回错误信息
	 */
	public static String buildErrorMessage(ERROR_CODE errorCode, DETAIL_ERROR_CODE detailErrorCode, String message) {
		// Example: OPF_FILE_ERROR, MISSING_METADATA_ELEMENT and "x" give "Analysis error of OPF
		// file. missing 'metadata' element. (x)".
		StringBuilder result = new StringBuilder();
		// Both codes must be non-null, because a switch on a null enum throws
		// NullPointerException. Each category text ends with ". " so the detail text can follow it
		// directly.
		switch (errorCode) {
		case INVALID_ARGUMENT:
			result.append("Invalid argument. ");
			break;

		case EPUB_FILE_ERROR:
			result.append("Analysis error of EPUB file. ");
			break;

		case INVALID_MIMETYPE:
			result.append("Invalid EPUB mimetype. ");
			break;

		case CONTAINER_FILE_ERROR:
			result.append("Analysis error of container file. ");
			break;

		case OPF_FILE_ERROR:
			result.append("Analysis error of OPF file. ");
			break;

		case TOC_FILE_ERROR:
			result.append("Analysis error of NCX or the NAV file. ");
			break;

		case MCC_ERROR:
			result.append("Conversion error of import library. ");
			break;

		case DISABLE_SVG:
			result.append("SVGファイルが含まれているため中止します. ");
			break;

		case MEDIA_TYPE_ERROR:
			result.append("media-type エラー. ");
			break;

		case OPTIMIZE_ERROR:
			result.append("最適化処理エラー. ");
			break;

		default:
			break;
		}

		switch (detailErrorCode) {
		// NONE adds nothing. So INVALID_ARGUMENT, NONE and "x" give "Invalid argument.  (x)", with
		// two spaces before the parenthesis.
		case NONE:
		default:
			break;

		case FILE_READ_ERROR:
			result.append("file read error.");
			break;

		case FILE_WRITE_ERROR:
			result.append("file write error.");
			break;

		case MISSING_VALID_ROOTFILE_ELEMENT:
			result.append("missing valid 'rootfile' element.");
			break;

		case MISSING_METADATA_ELEMENT:
			result.append("missing 'metadata' element.");
			break;

		case MISSING_MANIFEST_ITEM_ELEMENT:
			result.append("missing manifest 'item' element.");
			break;

		case MISSING_MANIFEST_NAV_ITEM_ELEMENT:
			result.append("missing manifest 'nav' property item.");
			break;

		case MISSING_SPINE_ITEMREF_ELEMENT:
			result.append("missing spine 'itemref' element.");
			break;

		case SPINE_UNSUPPORTED_MEDIA_TYPE:
			result.append("spine item with unsupported media-type.");
			break;

		case OUT_OF_MEMORY: // メモリ不足
			result.append("メモリが不足しています.");
			break;
		}

		// With a null message the string ends right after the detail text, or after the category's
		// trailing space when the detail is NONE.
		if (message != null) {
			result.append(" (");
			result.append(message);
			result.append(")");
		}

		return result.toString();
	}

	/**
	 * 错误分类代码
	 */
	public static enum ERROR_CODE {
		/** 参数错误 */
		INVALID_ARGUMENT,

		/** EPUB文件错误 */
		EPUB_FILE_ERROR,

		/** mimetype 错误 */
		INVALID_MIMETYPE,

		/** container 文件错误 */
		CONTAINER_FILE_ERROR,

		/** opf 错误 */
		OPF_FILE_ERROR,

		/** toc 错误 */
		TOC_FILE_ERROR,

		/** MCC 错误 */
		MCC_ERROR,

		/** SVG文件 */
		DISABLE_SVG,

		/** media-type 错误 */
		MEDIA_TYPE_ERROR,

		/** 最適化エラー */
		OPTIMIZE_ERROR
	}

	/**
	 * 错误详细分类代码
	 */
	public static enum DETAIL_ERROR_CODE {
		/** 无错误 */
		NONE,

		/** 读取失败 */
		FILE_READ_ERROR,

		/** 写入失败 */
		FILE_WRITE_ERROR,

		/** 没有'rootfile'元素 */
		MISSING_VALID_ROOTFILE_ELEMENT,

		/** 没有'metadata'元素 */
		MISSING_METADATA_ELEMENT,

		/** 没有 manifest 的'item'元素 */
		MISSING_MANIFEST_ITEM_ELEMENT,

		/** 没有'manifest'的'nav'元素項目 */
		MISSING_MANIFEST_NAV_ITEM_ELEMENT,

		/** 没有'spine''itemref'元素 */
		MISSING_SPINE_ITEMREF_ELEMENT,

		/** spine 中含有未対応的 media-type */
		SPINE_UNSUPPORTED_MEDIA_TYPE,

		/** メモリ不足 */
		OUT_OF_MEMORY
	}
}
