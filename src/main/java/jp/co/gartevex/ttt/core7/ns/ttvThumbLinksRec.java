/*
 * Builds a thumbnail-link record from an atom node. It copies count and parameters and, for a
 * non-zero count, divides the atom's byte blocks into count equal slices read by
 * ttvThumbLinkUnitsRec. A null atom leaves the record as it was.
 */
package jp.co.gartevex.ttt.core7.ns;

/*********************************************************************************
 * サムネイルリンク情報を保持する
 ********************************************************************************/
public class ttvThumbLinksRec {

    //ページ数
    public long count;

    //汎用パラメータ１
    public long param1;

    //汎用パラメータ２
    public long param2;

    //以降サイズパラメータに依存
    public Object params;

    public ttvThumbLinkUnitsRec links[];

    /*******************************************************************************************
     * コンストラクタ
     * @param atom ノード情報
     *******************************************************************************************/
    public ttvThumbLinksRec(ttvAtomRec atom){
        this.set(atom);
    }

    /*************************************************************************
     * ノード情報を設定する
     * @param atom ノード情報
     *************************************************************************/
    public void set(ttvAtomRec atom) {
        if (atom != null) {
            this.count = atom.count;
            this.param1 = atom.param1;
            this.param2 = atom.param2;
            this.params = atom.params;
            // With a count of 0 no links are parsed, and links keeps its old value, null for a new
            // object.
            if(this.count != 0) {
                byte[] bArray = (byte[]) atom.blocks;
                // A count outside 1..blocks length throws IllegalArgumentException, so no slice is
                // empty.
                if (this.count < 0 || this.count > bArray.length) {
                    throw new IllegalArgumentException("invalid element count: " + this.count);
                }
                // Slice size is rounded down: 9 bytes over 2 links gives 4 bytes each at offsets 0
                // and 4, leaving byte 8 unread.
                int unitSize = (int) (bArray.length / this.count);
                int offset = 0;
                this.links = new ttvThumbLinkUnitsRec[(int) this.count];
                for (int i = 0; i < (int) this.count; i++) {
                    this.links[i] = new ttvThumbLinkUnitsRec();
                    this.links[i].set(bArray, offset, unitSize);
                    offset += unitSize;
                }
            }
        }
    }

    /**
     * Fields keep their defaults until set runs.
     */
    public ttvThumbLinksRec() {}
}
