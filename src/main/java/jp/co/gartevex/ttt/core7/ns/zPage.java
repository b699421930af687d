/*
 * Holds the pen used for a page, either a fresh zPen or one cloned from a given pen.
 */
package jp.co.gartevex.ttt.core7.ns;

/****************************************************************************************************************/
/* ページ			                                                                                        */
/****************************************************************************************************************/
public class zPage
{
    public zPen pen;
    public zPage(zPen p)
    {
        // Keeps the result of p.clone() rather than p itself; a null p throws
        // NullPointerException.
        pen = (zPen) p.clone();
    }
    public zPage()
    {
        pen = new zPen();
    }
}
