/*
 * Empty final class with no members, state or behaviour.
 */
package jp.elsadex.ebook.mangaviewer.engine.base;

public final class PlaceholderMarker
{
}
