/*
 * Copies fifteen reading-layout settings, one field at a time, from a SheetParams into a
 * SearchUrlTemplates. Each is a plain assignment, so any object-typed field ends up shared by both
 * objects. Other fields of the target are not touched by this method.
 */
package jp.co.dalvozo.mcbook;

import unnamed.SearchUrlTemplates;
import unnamed.SheetParams;

public final class ParamsCopier {
    public static void copy(SheetParams params, SearchUrlTemplates urlTemplates) {
        urlTemplates.characterSize = params.characterSize;
        urlTemplates.lineFeed = params.lineFeed;
        urlTemplates.characterFeed = params.characterFeed;
        urlTemplates.kanjiFont = params.kanjiFont;
        urlTemplates.kanaFont = params.kanaFont;
        urlTemplates.textColor = params.textColor;
        urlTemplates.direction = params.direction;
        urlTemplates.ruby = params.ruby;
        urlTemplates.autoColumn = params.autoColumn;
        urlTemplates.background = params.background;
        urlTemplates.nega = params.nega;
        urlTemplates.pageEffect = params.pageEffect;
        urlTemplates.pageEffectName = params.pageEffectName;
        urlTemplates.calcSpaceMultiplyingFactor = params.calcSpaceMultiplyingFactor;
        urlTemplates.verticalPageTurning = params.verticalPageTurning;
    }
}
