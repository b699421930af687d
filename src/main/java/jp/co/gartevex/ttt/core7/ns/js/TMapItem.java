/*
 * Names a map and holds the zInk entries that make up its areas; Clear empties the areas but keeps
 * the name and the list object.
 */
package jp.co.gartevex.ttt.core7.ns.js;

import java.util.ArrayList;

import jp.co.gartevex.ttt.core7.ns.zInk;

public class TMapItem
{
    public String name = null;              //アイテムの名前
    public ArrayList<zInk> areas = null;    //マップエリアに対するインク配列

    public TMapItem()
    {
        this.areas = new ArrayList<zInk>();
    }

    public void Clear()
    {
        if(this.areas != null)
        {
            this.areas.clear();
        }
    }
}
