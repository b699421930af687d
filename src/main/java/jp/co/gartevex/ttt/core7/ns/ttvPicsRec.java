/*
 * Builds a picture-table record from an atom node. It copies count and parameters and, for a
 * non-zero count, divides the atom's byte blocks into count equal slices, each read by
 * ttvPicsUnits.set. A null atom leaves the object unchanged.
 */
package jp.co.gartevex.ttt.core7.ns;

/*********************************************************************************
 * ピクス情報を保持する
 ********************************************************************************/
public class ttvPicsRec {
    //ピクス数
    public long count;

    //汎用パラメータ１
    public long param1;

    //汎用パラメータ２
    public long param2;

    //以降サイズパラメータに依存
    public Object params;

    public ttvPicsUnits pics[];

    /*******************************************************************************************
     * コンストラクタ
     * @param atom ノード情報
     *******************************************************************************************/
    public ttvPicsRec(ttvAtomRec atom){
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
            // No parse when count is 0, so pics keeps its earlier value, null on a new object.
            if(this.count != 0) {
                byte[] bArray = (byte[]) atom.blocks;
                // A count below 1 or above the number of bytes throws IllegalArgumentException.
                if (this.count < 0 || this.count > bArray.length) {
                    throw new IllegalArgumentException("invalid element count: " + this.count);
                }
                // Rounded-down slice size: 50 bytes over 2 pictures gives 25 bytes each, while
                // ttvPicsUnits reads only the first 20 of each.
                int unitSize = (int) (bArray.length / this.count);
                int offset = 0;
                this.pics = new ttvPicsUnits[(int) this.count];
                for (int i = 0; i < (int) this.count; i++) {
                    this.pics[i] = new ttvPicsUnits();
                    this.pics[i].set(bArray, offset, unitSize);
                    offset += unitSize;
                }

            }
        }
    }

    /**
     * Fields keep their defaults until set fills them.
     */
    public ttvPicsRec() {}
}
