/*
 * A mutable rectangle for one cut of a page, holding its page ID, cut index, top-left position,
 * size and the effect used when moving into it. The constructors and copyFrom copy every field,
 * while copyBounds copies only position and size, so page, index and effect stay as they were.
 * Right and bottom edges are inclusive and are derived from the position plus size minus one.
 * Because the class is final, the protected accessors for page ID, cut index and effect are
 * reachable only from this package.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import jp.elsadex.ebook.mangaviewer.engine.core.animation.EffectType;

/**
 * カットの矩形領域<br>
 *
 */
public final class CutFrame {

    private int pageId;

    /**
     * Sort key for CutIdComparator and lookup key in CutList, which treats a repeated value within
     * one list as an error.
     */
    private int cutIndex;

    private int top;

    private int left;

    private int width;

    private int height;

    /**
     * Mapped to an animation by CutList.createTransition; null there falls through to
     * LinearMoveAnimation.
     */
    private EffectType effect;


    /**
     * デフォルトコンストラクタ<br>
     */
    protected CutFrame() {
        pageId = 0;
        cutIndex = 0;
        top = 0;
        left = 0;
        width = 0;
        height = 0;
        effect = null;
    }

    /**
     * ページID、サイズ、効果を指定するコンストラクタ<br>
     */
    protected CutFrame(int pageId, int width, int height, EffectType effect) {
        this.pageId = pageId;
        this.cutIndex = 0;
        this.top = 0;
        this.left = 0;
        this.width = width;
        this.height = height;
        this.effect = effect;
    }

    /**
     * コピーコンストラクタ<br>
     */
    protected CutFrame(CutFrame cutFrame) {
        // With a null argument every field keeps its Java default (0 or null), giving the same
        // state as the default constructor.
        if (cutFrame != null) {
            this.copyFrom(cutFrame);
        }
    }

    /**
     * 全項目をコピーする
     */
    public final void copyFrom(CutFrame source) {
        // The source must not be null: unlike the copy constructor, this method has no null check,
        // and a null source throws NullPointerException.
        this.pageId = source.pageId;
        this.cutIndex = source.cutIndex;
        this.top = source.top;
        this.left = source.left;
        this.width = source.width;
        this.height = source.height;
        this.effect = source.effect;
    }

    /**
     * 位置とサイズのみコピーする
     */
    public final void copyBounds(CutFrame source) {
        // pageId, cutIndex and effect are left unchanged, so a cut can take another cut's
        // rectangle while keeping its identity.
        this.top = source.top;
        this.left = source.left;
        this.width = source.width;
        this.height = source.height;
    }

    /**
     * @return right
     */
    public final int getRight() {
        // Inclusive edge: left 10 and width 5 give 14, the last covered column; width 0 gives left
        // - 1.
        return left + width - 1;
    }

    /**
     * @return bottom
     */
    public final int getBottom() {
        // Inclusive like getRight: top 20 and height 3 give 22.
        return top + height - 1;
    }

    /**
     * @param top the top to set.
     */
    public final void setTop(int top) {
        this.top = top;
    }

    /**
     * @param left the left to set.
     */
    public final void setLeft(int left) {
        this.left = left;
    }

    /**
     * @param width the width to set.
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    /**
     * @param height the height to set.
     */
    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * @param cutIndex the cutIndex to set.
     */
    public final void setCutIndex(int cutIndex) {
        this.cutIndex = cutIndex;
    }

    /**
     * @param effect the effect to set.
     */
    protected final void setEffect(EffectType effect) {
        this.effect = effect;
    }

    /**
     * @return pageId
     */
    protected final int getPageId() {
        return pageId;
    }

    /**
     * @return cutIndex
     */
    protected final int getCutIndex() {
        return cutIndex;
    }

    /**
     * @return top
     */
    public final int getTop() {
        return top;
    }

    /**
     * @return left
     */
    public final int getLeft() {
        return left;
    }

    /**
     * @return width
     */
    public final int getWidth() {
        return width;
    }

    /**
     * @return height
     */
    public final int getHeight() {
        return height;
    }

    /**
     * @param pageId the pageId to set.
     */
    protected final void setPageId(int pageId) {
        this.pageId = pageId;
    }

    /**
     * @return effect
     */
    protected final EffectType getEffect() {
        return effect;
    }

    @Override
    public final String toString() {

        // A null effect is printed as the text null instead of calling toString on it.
        String effectName = "null";
        if (effect != null) {
            effectName = effect.toString();
        }
        return String.format(
                "PageID : %d; CutID : %d; T : %d; L : %d; W : %d; H : %d; Effect : %s", pageId,
                cutIndex, top, left, width, height, effectName

        );
    }
}
