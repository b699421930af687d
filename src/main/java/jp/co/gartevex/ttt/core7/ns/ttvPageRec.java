/*
 * Builds a page record from an atom node. It unpacks component count, tile width, tile height and
 * option from the two packed 16-bit pairs in param1 and param2. When count is non-zero, it splits
 * the atom's byte blocks into count equal ttvPageUnitsRec slices. A null atom leaves the record
 * untouched.
 */
package jp.co.gartevex.ttt.core7.ns;

/**************************************************************
 * ページを保持する。
 **************************************************************/
public class ttvPageRec {
    //エレメントの数
    public long count;

    //コンポーネントの数
    public int compCount;

    //タイルの幅
    public int tileSizeW;

    //タイルの高さ
    public int tileSizeH;

    public int option;

    //以降サイズパラメータに依存
    public Object params;

    public ttvPageUnitsRec pages[];

    /*******************************************************************************************
     * コンストラクタ
     * @param atom ノード情報
     *******************************************************************************************/
    public ttvPageRec(ttvAtomRec atom){
        this.set(atom);
    }

    /*************************************************************************
     * ノード情報を設定する
     * @param atom ノード情報
     *************************************************************************/
    public void set(ttvAtomRec atom) {
        if(atom != null) {
            this.count = atom.count;
            // param1 packs two 16-bit values, component count in the low half and tile width in
            // the high half; e.g. 0x01000003 gives 3 components and width 256.
            this.compCount = atom.param1 & 0xffff;
            this.tileSizeW = (atom.param1 >> 16) & 0xffff;
            // param2 packs tile height in the low 16 bits and option in the high 16 bits. The
            // 0xffff mask keeps each in 0..65535 even after the sign-extending shift.
            this.tileSizeH = atom.param2 & 0xffff;
            this.option    = (atom.param2 >> 16) & 0xffff;
            this.params = atom.params;
            if(this.count != 0) {
                byte[] bArray = (byte[])atom.blocks;
                // count must be 1..blocks length, so each page slice has at least one byte; other
                // values throw IllegalArgumentException.
                if(this.count < 0 || this.count > bArray.length) {
                    throw new IllegalArgumentException("invalid element count: " + this.count);
                }
                // Slice size is the byte length divided by count, rounded down, and trailing
                // remainder bytes are not parsed.
                int unitSize = (int)(bArray.length / this.count);
                int offset = 0;
                this.pages = new ttvPageUnitsRec[(int)this.count];
                for(int i=0; i<(int)this.count; i++) {
                    this.pages[i] = new ttvPageUnitsRec();
                    this.pages[i].set(bArray, offset, unitSize);
                    offset += unitSize;
                }
            }
        }
    }

    /**
     * Fields stay at their defaults until set is called.
     */
    public ttvPageRec() {}
}
