package jp.elsadex.ebook.mangaviewer.engine.core;

/**
 * マニフェストのアイテムノード
 *
 */
public final class ManifestItem {

    /**
     * プロパティ属性
     */
    private String properties;

    /**
     * HREF属性
     */
    private String href;

    /**
     * ID属性
     */
    private String id;

    /**
     * FALLBACK属性
     */
    private String fallback;

    /**
     * MEDIA-TYPE属性
     */
    private String mediaType;

    /**
     * @return the properties
     */
    public final String getProperties() {
        return properties;
    }

    /**
     * @param properties the properties to set
     */
    public final void setProperties(String properties) {
        this.properties = properties;
    }

    /**
     * @return the href
     */
    public final String getHref() {
        return this.href;
    }

    /**
     * @param href the href to set
     */
    public final void setHref(String href) {
        this.href = href;
    }

    /**
     * @return the id
     */
    public final String getId() {
        return this.id;
    }

    /**
     * @param id the id to set
     */
    public final void setId(String id) {
        this.id = id;
    }

    /**
     * @return the fallback
     */
    public final String getFallback() {
        return fallback;
    }

    /**
     * @param fallback the fallback to set
     */
    public final void setFallback(String fallback) {
        this.fallback = fallback;
    }

    /**
     * @param mediaType the mediaType to set
     */
    public final void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * @return the mediaType
     */
    public final String getMediaType() {
        return this.mediaType;
    }
}
