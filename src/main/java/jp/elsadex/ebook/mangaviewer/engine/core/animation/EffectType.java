/*
 * Names the cut-to-cut transition effects; PageXmlParser only produces UNI_SCROLL and
 * FADE_UNI_SCROLL.
 */
package jp.elsadex.ebook.mangaviewer.engine.core.animation;

public enum EffectType {
    FADE, ACC_SCROLL, ACC_HORIZ_SCROLL, DEC_VERT_ACC_HORIZ_SCROLL,
        UNI_SCROLL, FADE_UNI_SCROLL, ZOOM, ZOOMOUT_SCROLL;
}
