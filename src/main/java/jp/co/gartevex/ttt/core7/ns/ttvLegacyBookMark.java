package jp.co.gartevex.ttt.core7.ns;

/*************************************************************************************************
 * 旧しおりデータ: ttvLegacyBookMark2 without the user font scale (its set() reads the older
 * record once the scale is preset).
 ************************************************************************************************/
public class ttvLegacyBookMark {
    public static int getSize(){
        return(ttvLegacyBookMark2.getSize() - 4);
    }
}
