/*
 * Builds a page-info record from an atom node by copying its count and parameters. When count is
 * non-zero, it cuts the atom's byte blocks into count equal slices, each parsed by
 * ttvPageInfoUnitsRec. A null atom changes nothing.
 */
package jp.co.gartevex.ttt.core7.ns;

/*********************************************************************************
 * ページインフォ情報を保持する
 ********************************************************************************/
public class ttvPageInfoRec {
    //エレメントの数
    public long count;

    public long param1;

    //汎用パラメータ２
    public long param2;

    //以降サイズパラメータに依存
    public Object params;

    public ttvPageInfoUnitsRec info[];

    /*******************************************************************************************
     * コンストラクタ
     * @param atom ノード情報
     *******************************************************************************************/
    public ttvPageInfoRec(ttvAtomRec atom){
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
            // A zero count skips the parse, so info keeps its previous value, which is null on a
            // fresh object.
            if(this.count != 0) {
                byte[] bArray = (byte[]) atom.blocks;
                // Rejects a negative count and any count larger than the byte length, which keeps
                // every slice at least one byte.
                if (this.count < 0 || this.count > bArray.length) {
                    throw new IllegalArgumentException("invalid element count: " + this.count);
                }
                // Remainder bytes are dropped: 10 bytes over 4 entries gives 2 bytes each at
                // offsets 0, 2, 4 and 6, and bytes 8 and 9 go unused.
                int unitSize = (int) (bArray.length / this.count);
                int offset = 0;
                this.info = new ttvPageInfoUnitsRec[(int) this.count];
                for (int i = 0; i < (int) this.count; i++) {
                    this.info[i] = new ttvPageInfoUnitsRec();
                    this.info[i].set(bArray, offset, unitSize);
                    offset += unitSize;
                }
            }
        }
    }

    /**
     * Fields stay at their defaults until set runs.
     */
    public ttvPageInfoRec() {}
}
