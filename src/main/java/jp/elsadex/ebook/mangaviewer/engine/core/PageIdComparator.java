/*
 * Orders PageInfo objects by ascending page ID; PageList sorts with it before indexing pages.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

import java.util.Comparator;

/**
 * Sorts pages by ID
 */
final class PageIdComparator implements Comparator {

  @Override
  public final int compare(Object o1, Object o2) {
      PageInfo p1 = (PageInfo) o1;
      PageInfo p2 = (PageInfo) o2;
      return (p1.getPageId() - p2.getPageId());
  }
}
