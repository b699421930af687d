/*
 * Reads an EPUB package (OPF) document element by element into a ContentResult that holds
 * metadata, manifest and spine. visitElement starts tracking at the package element and pushes
 * every later element onto checkList. It routes each one to processMetadata, processManifest or
 * processSpine by its own name or by its parent's name. visitStart pops the top entry, so
 * checkList holds the path from package down to the current element. The manifest has to be read
 * before the spine, because processSpine reads result.manifest.
 */
package jp.co.dalvozo.epub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import unnamed.BridgeFileUtils;
import unnamed.MCBookUtils;
import unnamed.ElementVisitor;
import unnamed.XmlEvent;

/**
 * EPUB解析OPF档案。
 */
public final class EpubContentAnalyzer implements ElementVisitor {
	public final EpubBook converter;
	/**
	 * Never null: the constructor puts in default options when none are given.
	 */
	public final EpubBook.ConvertOptions options;
	public final ContentResult result;
	/**
	 * Stack of open elements: index 0 is package, index 1 a child of package, index 2 a
	 * grandchild.
	 */
	public final List<XmlEvent> checkList;

	/** 构造方法 */
	public EpubContentAnalyzer(EpubBook converter, EpubBook.ConvertOptions options) {
		this.converter = converter;
		if (options != null) {
			this.options = options;
		} else {
			this.options = new EpubBook.ConvertOptions();
		}
		result = new ContentResult();
		checkList = Collections.synchronizedList(new ArrayList<XmlEvent>());
		// Each of the three sections stays null until its start tag is seen, so a package without
		// one leaves that field null.
		result.metadata = null;
		result.manifest = null;
		result.spine = null;
	}

	@Override
	public final boolean visitStart(XmlEvent elem) {
		// Pops the innermost open element. On an empty stack, before package is reached, nothing
		// happens.
		if (checkList.size() > 0) {
			checkList.remove(checkList.size() - 1);
		}
		return true;
	}

	@Override
	public final void visitEnd(XmlEvent elem) {
		// Runs only while the stack holds at least package and metadata. processMetadata acts only
		// on start tags and text-like events, and picks the field to fill from the stack depth.
		if (checkList.size() >= 2 && checkList.get(1).name.equalsIgnoreCase("metadata")) {
			processMetadata(elem);
		}
	}

	@Override
	public final boolean visitElement(XmlEvent elem) {
		String ename = elem.name;
		// A package element restarts tracking: the stack is reset and unique-identifier is
		// recorded. That value is later matched against identifier ids in processMetadata.
		if (ename.equalsIgnoreCase("package")) {
			checkList.clear();
			checkList.add(elem);

			String uid = elem.attributes.get("unique-identifier");
			if (uid != null) {
				result.uniqueIdentifier = uid;
			}

		} else if (checkList.size() > 0) {
			// Routing uses the stack top as the parent. Direct children of package open a section,
			// every child of metadata goes to processMetadata, manifest passes on only item and
			// spine passes on only itemref. Deeper elements are only pushed.
			String parent = checkList.get(checkList.size() - 1).name;
			if (parent.equalsIgnoreCase("package")) {
				if (ename.equalsIgnoreCase("metadata")) {
					processMetadata(elem);
				} else if (ename.equalsIgnoreCase("manifest")) {
					processManifest(elem);
				} else if (ename.equalsIgnoreCase("spine")) {
					processSpine(elem);
				}
			} else if (parent.equalsIgnoreCase("metadata")) {
				processMetadata(elem);
			} else if (parent.equalsIgnoreCase("manifest")) {
				if (ename.equalsIgnoreCase("item")) {
					processManifest(elem);
				}
			} else if (parent.equalsIgnoreCase("spine")) {
				if (ename.equalsIgnoreCase("itemref")) {
					processSpine(elem);
				}
			}

			// Every element after package is pushed, routed or not, so each later pop in
			// visitStart removes the matching entry.
			checkList.add(elem);
		}

		return true;
	}

	/**
	 * Acts on START_TAG events only. A manifest element replaces result.manifest with an empty
	 * Manifest, and an item element builds a ManifestItem and indexes it.
	 */
	public final void processManifest(XmlEvent elem) {
		String ename = elem.name;
		Map<String, String> attr = elem.attributes;

		switch (elem.eventType) {
		case XmlPullParser.START_TAG:
			if (ename.equalsIgnoreCase("manifest")) {
				result.manifest = new ContentResult.Manifest();

			} else if (ename.equalsIgnoreCase("item")) {
				ContentResult.ManifestItem item = new ContentResult.ManifestItem();
				item.id = attr.get("id");
				item.href = attr.get("href");
				// href is URL-decoded before the empty check, and an item whose href is null or
				// empty is dropped entirely.
				item.href = BridgeFileUtils.urlDecode(item.href);

				if (item.href != null && item.href.length() > 0) {
					// basePath is never assigned in this class, so hrefs are resolved against
					// whatever the caller set before parsing. The stored href and the itemsByHref
					// key are both the resolved path.
					item.href = EpubBook.resolvePath(result.basePath, item.href);
					item.mediaType = attr.get("media-type");
					item.fallback = attr.get("fallback");
					item.properties = attr.get("properties");
					item.mediaOverlay = attr.get("media-overlay");

					// Items without an id go into neither map, even with a valid href. A repeated
					// id or href replaces the earlier item in that map.
					if (item.id != null && item.id.length() > 0) {
						result.manifest.itemsById.put(item.id, item);
						if (item.href != null && item.href.length() > 0) {
							result.manifest.itemsByHref.put(item.href, item);
						}
					}

					// properties must equal "nav" as a whole (any case), so "nav scripted" does
					// not match. A match sets navType 1, and processSpine then leaves the nav href
					// alone.
					if (item.properties != null && item.properties.equalsIgnoreCase("nav")) {
						result.manifest.navType = 1;
						result.manifest.navHref = item.href;
					}
				}
			}
			break;
		}
	}

	/**
	 * Has two independent parts. A START_TAG switch creates Metadata and sets flags from
	 * attributes. A text branch appends normalized text to the field chosen by the enclosing
	 * element.
	 */
	public final void processMetadata(XmlEvent elem) {
		String ename = elem.name;
		Map<String, String> attr = elem.attributes;

		switch (elem.eventType) {
		case XmlPullParser.START_TAG:
			// A second metadata element replaces the first Metadata, which throws away the values
			// gathered so far.
			if (ename.equalsIgnoreCase("metadata")) {
				result.metadata = new ContentResult.Metadata();

			} else if (ename.equalsIgnoreCase("title") || ename.equalsIgnoreCase("creator") || ename.equalsIgnoreCase("publisher")) {
				// 文字内容在文本事件中获得
			} else if (ename.equalsIgnoreCase("description")) {
				String atstr = attr.get("id");
				if (atstr != null && atstr.equalsIgnoreCase("ebpaj-guide")) {
					// Resets ebpajGuideVersion to empty so that the text of this description,
					// appended below, becomes the version.
					result.metadata.ebpajCompatible = true;
					result.metadata.ebpajGuideVersion = "";
				}
			} else if (ename.equalsIgnoreCase("meta")) {
				String atstr = attr.get("property");
				if (atstr != null && atstr.equalsIgnoreCase("ebpaj:guide-version")) {
					// The same reset applies here, so a later such meta replaces an earlier one's
					// text instead of extending it.
					result.metadata.ebpajCompatible = true;
					result.metadata.ebpajGuideVersion = "";
				}
				// name is checked apart from property, so one meta element can set both flags.
				atstr = attr.get("name");
				if (atstr != null && atstr.equalsIgnoreCase("MCBookMaker")) {
					result.metadata.mcbookCompatible = true;
				}
			} else if (ename.equalsIgnoreCase("link")) {
				String atstr = attr.get("rel");
				if (atstr != null && atstr.equalsIgnoreCase("mcbook:compositionsetting")) {
					// Stores the raw href with no decoding or path resolution, unlike manifest
					// hrefs.
					result.metadata.mcbookCompositionSetting = attr.get("href");
				}
			}
			break;
		}

		// 获得数据
		if (elem.eventType == XmlPullParser.ENTITY_REF || elem.eventType == XmlPullParser.TEXT || elem.eventType == XmlPullParser.CDSECT) {
			// Text, entity-reference and CDATA events all feed the same accumulation, so text
			// split across several events is joined together.
			String value = elem.text;
			if (value != null) {
				value = MCBookUtils.normalize(value);

				// Size 3 means the stack is exactly package, metadata and a child. Only text
				// directly inside a direct child of metadata is taken, and deeper nesting is
				// ignored.
				if (checkList.size() == 3) {
					XmlEvent olderElem = checkList.get(1);
					XmlEvent newerElem = checkList.get(2);

					if (olderElem.name.equalsIgnoreCase("metadata")) {
						String childElemName = newerElem.name;
						Map<String, String> childAttr = newerElem.attributes;

						if (childElemName.equalsIgnoreCase("title")) {
							// The Metadata fields start as empty strings, so += gives the text
							// itself. Every title is appended to both contentName and title, so
							// titles "A" and "B" give "AB".
							result.metadata.contentName += value;
							result.metadata.title += value;

						} else if (childElemName.equalsIgnoreCase("creator")) {
							result.metadata.creator += value;

						} else if (childElemName.equalsIgnoreCase("publisher")) {
							result.metadata.publisher += value;

						} else if (childElemName.equalsIgnoreCase("description")) {
							String attrValue = childAttr.get("id");
							if (attrValue != null && attrValue.equalsIgnoreCase("ebpaj-guide")) {
								result.metadata.ebpajGuideVersion += value;
							}

						} else if (childElemName.equalsIgnoreCase("language")) {
							// The first non-empty language wins, and later language elements or
							// dcterms:language meta text are ignored.
							if (result.metadata.language == null || result.metadata.language.length() == 0) {
								result.metadata.language = value;
							}

						} else if (childElemName.equalsIgnoreCase("identifier")) {
							String attrValue = childAttr.get("id");
							// Only the identifier whose id matches the package's unique-identifier
							// (ignoring case) is taken. Without a unique-identifier this field
							// stays empty.
							if (attrValue != null && result.uniqueIdentifier != null && attrValue.equalsIgnoreCase(result.uniqueIdentifier)) {
								result.metadata.uniqueIdentifier += value;
							}

						} else if (childElemName.equalsIgnoreCase("meta")) {
							String attrValue = childAttr.get("property");
							if (attrValue != null) {
								if (attrValue.equalsIgnoreCase("dcterms:language")) {
									if (result.metadata.language == null || result.metadata.language.length() == 0) {
										result.metadata.language = value;
									}
								} else if (attrValue.equalsIgnoreCase("dcterms:modified")) {
									// The value is appended, so several dcterms:modified metas are
									// joined together.
									result.metadata.modified += value;
								} else if (attrValue.equalsIgnoreCase("ebpaj:guide-version")) {
									result.metadata.ebpajGuideVersion += value;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Acts on START_TAG events only. spine creates a fresh Spine and reads toc and
	 * page-progression-direction. Each itemref becomes a SpineItemRef, appended in document order.
	 */
	public final void processSpine(XmlEvent elem) {
		String ename = elem.name;
		Map<String, String> attr = elem.attributes;

		switch (elem.eventType) {
		case XmlPullParser.START_TAG:
			if (ename.equalsIgnoreCase("spine")) {
				result.spine = new ContentResult.Spine();

				// toc属性
				if (result.manifest.navType != 1) {
					// Only reached when the manifest had no nav item. toc names a manifest id, and
					// if that id resolves to an item with an href, navType 0 and that resolved
					// href are recorded.
					String val = attr.get("toc");
					if (val != null && val.length() > 0) {
						ContentResult.ManifestItem tocItem = result.manifest.itemsById.get(val);
						if (tocItem != null && tocItem.href != null && tocItem.href.length() > 0) {
							result.manifest.navType = 0;
							result.manifest.navHref = tocItem.href;
						}
					}
				}

				// page-progression-direction 属性
				String val = attr.get("page-progression-direction");
				// ltr maps to 1 and rtl to 2. A missing or any other value leaves 0.
				if (val != null && val.length() > 0) {
					if (val.equalsIgnoreCase("ltr")) {
						result.spine.pageProgression = 1;
					} else if (val.equalsIgnoreCase("rtl")) {
						result.spine.pageProgression = 2;
					}
				}

			} else if (ename.equalsIgnoreCase("itemref")) {
				ContentResult.Spine.SpineItemRef ref = new ContentResult.Spine.SpineItemRef();

				String val = attr.get("idref");
				if (val != null) {
					ref.idref = val;
				}

				val = attr.get("linear");
				// yes maps to 1 and no to 2. A missing or other value leaves 0.
				if (val != null) {
					if (val.equalsIgnoreCase("yes")) {
						ref.linear = 1;
					} else if (val.equalsIgnoreCase("no")) {
						ref.linear = 2;
					}
				}

				val = attr.get("properties");
				if (val != null) {
					// Splits on single whitespace characters, so runs of spaces give empty tokens
					// that match nothing. When several spread properties appear, the last one
					// wins: "page-spread-right page-spread-left" gives 1.
					String[] properties = val.split("\\t|\\r|\\n| ");
					for (int i = 0; i < properties.length; i++) {
						if (properties[i].equalsIgnoreCase("page-spread-left")) {
							ref.spreadType = 1;
						} else if (properties[i].equalsIgnoreCase("page-spread-right")) {
							ref.spreadType = 2;
						} else if (properties[i].equalsIgnoreCase("rendition:page-spread-center")) {
							ref.spreadType = 3;
						}
					}
				}

				// An itemref without idref is dropped. An idref that is not in the manifest is
				// still kept.
				if (ref.idref != null) {
					result.spine.items.add(ref);
				}
			}
			break;
		}
	}

	/**
	 * toString.
	 */
	@Override
	public final String toString() {
		return "EPUBContentAnalyzer [epubConvert=" + converter + ", options=" + options + ", chkList=" + checkList + ", result=" + result + "]";
	}

	// ====================================================================================================================
	public static final class ContentResult {
		/** 根路径 */
		public String basePath = null;

		/** element unique-identifier的属性值 */
		public String uniqueIdentifier = null;

		public Metadata metadata = null;

		public Manifest manifest = null;

		public Spine spine = null;

		/**
		 * 持有中间元素信息储存metadata信息。
		 */
		public static final class Metadata {
			/** title */
			public String contentName = "";

			/** title */
			public String title = "";

			/** creator */
			public String creator = "";

			/** publisher */
			public String publisher = "";

			/** language */
			public String language = "";

			/** ebpaj compatible */
			public boolean ebpajCompatible = false;

			/** mcbook compatible */
			public boolean mcbookCompatible = false;

			/** mcbook CompositionSetting */
			public String mcbookCompositionSetting = "";

			/** uniqueIdentifier */
			public String uniqueIdentifier = "";

			/** dcterms:modified 的值 */
			public String modified = "";

			/** ebpaj:guide-version */
			public String ebpajGuideVersion = "";

			@Override
			public final String toString() {
				StringBuilder result = new StringBuilder();
				result.append("Metadata [contentName=").append(contentName);
				result.append(", title=").append(title);
				result.append(", creator=").append(creator);
				result.append(", publisher=").append(publisher);
				result.append(", language=").append(language);
				result.append(", ebpajCompatible=").append(ebpajCompatible);
				result.append(", mcbookCompatible=").append(mcbookCompatible);
				result.append(", mcbookCompositionSetting=").append(mcbookCompositionSetting);
				result.append(", uniqueIdentifier=").append(uniqueIdentifier);
				result.append(", modified=").append(modified);
				result.append(", ebpajGuideVersion=").append(ebpajGuideVersion);
				result.append("]");
				return result.toString();
			}
		}

		/**
		 * 持有中间元素信息的储存manifest信息。
		 */
		public static final class Manifest {
			/**
			 * Both maps keep manifest order. They hold only items with an id and a non-empty href,
			 * and itemsByHref is keyed by the resolved href.
			 */
			public final Map<String, ManifestItem> itemsById;
			public final Map<String, ManifestItem> itemsByHref;
			/**
			 * 1 means a manifest item with properties nav. 0 with navHref set means the href came
			 * from the spine toc attribute, and 0 with a null navHref means neither was found.
			 */
			public int navType = 0;
			public String navHref = null;

			public Manifest() {
				itemsById = Collections.synchronizedMap(new LinkedHashMap<String, ManifestItem>());
				itemsByHref = Collections.synchronizedMap(new LinkedHashMap<String, ManifestItem>());
			}
		}

		/**
		 * 持有中间元素信息储存spine信息。
		 */
		public static final class Spine {
			/**
			 * 0 means unset, 1 ltr, 2 rtl, as set by processSpine.
			 */
			public int pageProgression = 0;
			public final List<SpineItemRef> items;

			public Spine() {
				items = Collections.synchronizedList(new ArrayList<SpineItemRef>());
			}

			/**
			 * 持有中间元素信息储存spineitemref信息。
			 */
			public static final class SpineItemRef {
				public String idref = null;
				/**
				 * linear is 0 unset, 1 yes, 2 no. spreadType is 0 none, 1 left, 2 right, 3 center.
				 */
				public int linear = 0;
				public int spreadType = 0;
			}
		}

		/**
		 * 持有中间元素信息到manifest的item信息。
		 */
		public static final class ManifestItem {
			/** id */
			public String id = null;

			/** href */
			public String href = null;

			/** mediaType */
			public String mediaType = null;

			/** fallback */
			public String fallback = null;

			/** 属性 */
			public String properties = null;

			/** media-overlay */
			public String mediaOverlay = null;

			@Override
			public final String toString() {
				StringBuilder result = new StringBuilder();
				result.append("ManifestItem [id=").append(id);
				result.append(", href=").append(href);
				result.append(", media_type=").append(mediaType);
				result.append(", fallback=").append(fallback);
				result.append(", properties=").append(properties);
				result.append(", media_overlay=").append(mediaOverlay);
				// fileSize is always printed as 0, because ManifestItem has no size field.
				result.append(", fileSize=0");
				result.append("]");
				return result.toString();
			}
		}
	}
}
