/*
 * Keeps PDEFItem objects in insertion order and answers linear searches over them: by an offset an
 * item affects, by headDeclaredPart, by ID, or by index. numOfItems is reset from items.size()
 * after each add, remove and clear made through these methods. Every search loop stops at
 * numOfItems rather than calling size(). The searches that take a from index start scanning there,
 * so a caller can continue past an earlier hit.
 */
package jp.co.gartevex.ttt.core7.ns.js;

import java.util.ArrayList;

/**
 * PDEF要素の追加削除やクエリーをサポートする。
 */
public class PDEFHolder {
    /**
     * Package-visible, so code that changes it directly bypasses numOfItems, which every loop here
     * uses as its bound.
     */
    ArrayList<PDEFItem> items = new ArrayList<>();
    private int numOfItems = 0;

    /**
     * アイテムの追加
     * @param item 追加するアイテム
     */
    public void addItem(PDEFItem item){
        // Records the slot the item is about to fill, e.g. with 3 items held it gets 3; this is
        // the only place inHolderIndex is assigned.
        item.inHolderIndex = this.numOfItems;
        items.add(item);
        this.numOfItems = items.size();
    }

    /**
     * 全アイテムの削除
     */
    public void clear(){
        items.clear();
        this.numOfItems = 0;
    }

    /**
     * オフセットに対して影響を与えているアイテムの取得
     * @param offset アイテムのオフセット
     * @param from 検索開始
     * @return 該当アイテム、無ければnull
     */
    public PDEFItem getAffectItem(int offset, int from){
        // Items before from are skipped. A from at or past the count returns null at once, and a
        // negative from makes items.get throw.
        int t = from;
        while(t < this.numOfItems){
            PDEFItem item = items.get(t);
            if(item.isAffectedOffset(offset))
                return item;
            t++;
        }

        return null;
    }

    /**
     * headDeclaredPartが一致するアイテムを検索取得する。
     * @param headDeclared ヘッドの由来
     * @param from 検索開始
     * @return 該当アイテム、無ければnull
     */
    public PDEFItem getByHeadDeclaredPart(int headDeclared, int from){
        // Same scan as getAffectItem, but matching on headDeclaredPart equality; the first match
        // at or after from is returned.
        int t = from;
        while(t < this.numOfItems){
            PDEFItem item = items.get(t);
            if(item.headDeclaredPart == headDeclared)
                return item;
            t++;
        }

        return null;
    }

    /**
     * アイテムの取得
     * @param index インデックス
     * @return アイテム
     */
    public PDEFItem getItem(int index){
        // No range check here; an index outside 0..count-1 throws IndexOutOfBoundsException from
        // ArrayList.
        return items.get(index);
    }

    /**
     * IDによるアイテムの取得
     * @param ID アイテムのID
     * @return 該当アイテム、無ければnull
     */
    public PDEFItem getItemByID(int ID){
        int termNoItem = numOfItems;
        int t = 0;
        while(t < termNoItem){
            PDEFItem item = items.get(t);
            if(item.ID == ID)
                return item;
            t++;
        }
        return null;
    }

    /**
     * アイテム数の取得
     * @return アイテム数
     */
    public int getNumOfItem(){
        return numOfItems;
    }

    /**
     * オフセットに対してアイテムが影響を与えているかを判定する。
     * @param offset オフセット値
     * @return 判定結果
     */
    public boolean isAffectedOffset(int offset){
        int termNoItem = numOfItems;
        int t = 0;
        while(t < termNoItem){
            PDEFItem item = items.get(t);
            if(item.isAffectedOffset(offset))
                return true;
            t++;
        }
        return false;
    }

    /**
     * アイテムの削除
     * 比較チェックしていないので、必要ならば事前にインデックスのチェックを行うこと。
     * @param index インデックス
     */
    public void removeItem(int index){
        // ArrayList.remove(int) shifts later items down by one, so indexes past this point change.
        this.items.remove(index);
        this.numOfItems = items.size();
    }

    /**
     * IDで指定されたアイテムの削除
     * @param ID IDでのアイテムの削除
     */
    public void removeItemByID(int ID){
        int t = 0;
        int termNoItem = this.numOfItems;
        while(t < termNoItem){
            PDEFItem item = items.get(t);
            // Only the first item with that ID is removed; the loop breaks at once because
            // termNoItem no longer matches the list after the removal.
            if(item.ID == ID){
                items.remove(t);
                this.numOfItems = items.size();
                break;
            }
            t++;
        }
    }
}
