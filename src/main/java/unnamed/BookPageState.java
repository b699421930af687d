package unnamed;

import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;

public final class BookPageState
{

  public DifBookMeta bookMeta;
  public DifPageStructureInfo currentPageInfo;
  public final DifPageStructureInfo originalPageInfo;
  public final boolean reversed;

  public BookPageState(DifBookMeta metadata, DifPageStructureInfo pageStructure, DifPageStructureInfo pageInfo, boolean isReverseBinding)
  {
    this.bookMeta = null;
    // These defaults are replaced right below by the constructor arguments, so a null argument
    // leaves the field null.
    this.currentPageInfo = new DifPageStructureInfo();
    new DifPageStructureInfo();

    this.bookMeta = metadata;
    this.currentPageInfo = pageStructure;
    this.originalPageInfo = pageInfo;
    this.reversed = isReverseBinding;
  }
}
