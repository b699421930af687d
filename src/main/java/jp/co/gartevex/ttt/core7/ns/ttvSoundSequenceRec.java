/*
 * Builds a sound-point record from an atom node. It copies count and parameters and, when count is
 * non-zero, splits the atom's byte blocks into count equal slices parsed by
 * ttvSoundSequenceUnitsRec. A null atom leaves every field unchanged.
 */
package jp.co.gartevex.ttt.core7.ns;

/*********************************************************************************
 * サウンドポイント情報を保持する
 ********************************************************************************/
public class ttvSoundSequenceRec {
    //エレメントの数
    public long count;

    public long param1;

    //汎用パラメータ２
    public long param2;

    //以降サイズパラメータに依存
    public Object params;

    public ttvSoundSequenceUnitsRec sounds[];

    /*******************************************************************************************
     * コンストラクタ
     * @param atom ノード情報
     *******************************************************************************************/
    public ttvSoundSequenceRec(ttvAtomRec atom){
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
            // When count is 0, sounds is not touched and stays null on a fresh object.
            if(this.count != 0) {
                byte[] bArray = (byte[]) atom.blocks;
                // Only counts from 1 up to the byte length pass; anything else throws
                // IllegalArgumentException.
                if (this.count < 0 || this.count > bArray.length) {
                    throw new IllegalArgumentException("invalid element count: " + this.count);
                }
                // Floor division sets the slice size: 7 bytes over 2 sounds gives 3 bytes each at
                // offsets 0 and 3, and byte 6 is unused.
                int unitSize = (int) (bArray.length / this.count);
                int offset = 0;
                this.sounds = new ttvSoundSequenceUnitsRec[(int) this.count];
                for (int i = 0; i < (int) this.count; i++) {
                    this.sounds[i] = new ttvSoundSequenceUnitsRec();
                    this.sounds[i].set(bArray, offset, unitSize);
                    offset += unitSize;
                }
            }
        }
    }

    /**
     * Every field stays at its default until set is called.
     */
    public ttvSoundSequenceRec() {}
}
