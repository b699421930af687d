/*
 * Builds a visual-sequence record from an atom node. It stores the atom's first parameter as
 * current and, when count is non-zero, splits the atom's byte blocks into count equal slices
 * parsed by ttvVisualSequenceUnitsRec. A null atom leaves all fields unchanged.
 */
package jp.co.gartevex.ttt.core7.ns;

/*************************************************************************************************
 * ビジュアルシーケンス情報を保持する
 ************************************************************************************************/
public class ttvVisualSequenceRec {
    //エレメントの数
    public long count;

    public long current;

    //汎用パラメータ２
    public long param2;

    //以降サイズパラメータに依存
    public Object params;

    public ttvVisualSequenceUnitsRec sequences[];

    /*******************************************************************************************
     * コンストラクタ
     * @param atom ノード情報
     *******************************************************************************************/
    public ttvVisualSequenceRec(ttvAtomRec atom){
        this.set(atom);
    }

    /*************************************************************************
     * ノード情報を設定する
     * @param atom ノード情報
     *************************************************************************/
    public void set(ttvAtomRec atom) {
        if (atom != null) {
            this.count = atom.count;
            // The atom's param1 is kept under the name current here, unlike the sibling records,
            // which keep it as param1.
            this.current = atom.param1;
            this.param2 = atom.param2;
            this.params = atom.params;
            // A zero count skips parsing, so sequences keeps its previous value, null on a fresh
            // object.
            if(this.count != 0) {
                byte[] bArray = (byte[]) atom.blocks;
                // Counts below 1 or above the byte length throw IllegalArgumentException.
                if (this.count < 0 || this.count > bArray.length) {
                    throw new IllegalArgumentException("invalid element count: " + this.count);
                }
                // Floor division: 12 bytes over 5 sequences gives 2 bytes each at offsets 0
                // through 8, and bytes 10 and 11 are ignored.
                int unitSize = (int) (bArray.length / this.count);
                int offset = 0;
                this.sequences = new ttvVisualSequenceUnitsRec[(int) this.count];
                for (int i = 0; i < (int) this.count; i++) {
                    this.sequences[i] = new ttvVisualSequenceUnitsRec();
                    this.sequences[i].set(bArray, offset, unitSize);
                    offset += unitSize;
                }
            }
        }
    }

    /**
     * Leaves every field at its default until set is called.
     */
    public ttvVisualSequenceRec() {}
}
