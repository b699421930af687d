/*
 * Builds a page-group record from an atom node. It copies the atom's count and parameters and,
 * when count is non-zero, splits the atom's byte blocks into count equal slices parsed by
 * ttvPageGroupUnitsRec. A null atom leaves every field as it was.
 */
package jp.co.gartevex.ttt.core7.ns;

/**************************************************************
 * ページグループ情報を保持する。
 **************************************************************/
public class ttvPageGroupRec {
    //エレメントの数
    public long count;

    //汎用パラメータ１
    public long param1;

    //汎用パラメータ２
    public long param2;

    //以降サイズパラメータに依存
    public Object params;

    //ページグループユニット列
    public ttvPageGroupUnitsRec pagegroups[];

    /*******************************************************************************************
     * コンストラクタ
     * @param atom ノード情報
     *******************************************************************************************/
    public ttvPageGroupRec(ttvAtomRec atom){
        this.set(atom);
    }

    /*************************************************************************
     * ノード情報を設定する
     * @param atom ノード情報
     *************************************************************************/
    public void set(ttvAtomRec atom){
        if(atom != null){
            this.count = atom.count;
            this.param1 = atom.param1;
            this.param2 = atom.param2;
            this.params = atom.params;
            // With count 0, pagegroups is left as it was, which is null for a newly built object.
            if(this.count != 0) {
                byte[] bArray = (byte[]) atom.blocks;
                // count must lie in 1..blocks length so each unit gets at least one byte;
                // otherwise IllegalArgumentException.
                if (this.count < 0 || this.count > bArray.length) {
                    throw new IllegalArgumentException("invalid element count: " + this.count);
                }
                // Integer division: 100 bytes over 3 units gives 33 bytes each at offsets 0, 33
                // and 66, and the last byte is never read.
                int unitSize = (int) (bArray.length / this.count);
                int offset = 0;
                this.pagegroups = new ttvPageGroupUnitsRec[(int) this.count];
                for (int i = 0; i < (int) this.count; i++) {
                    this.pagegroups[i] = new ttvPageGroupUnitsRec();
                    this.pagegroups[i].set(bArray, offset, unitSize);
                    offset += unitSize;
                }
            }
        }
    }

    /**
     * Leaves all fields at their defaults until set is called.
     */
    public ttvPageGroupRec() {}
}
