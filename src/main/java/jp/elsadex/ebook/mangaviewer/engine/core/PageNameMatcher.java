package jp.elsadex.ebook.mangaviewer.engine.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classifies manifest items by media type and page number.
 *
 * @hide
 */
public final class PageNameMatcher {

    private int pageNumber;

    private Pattern pagePattern;

    private Pattern imageTypePattern;

    private Matcher matcher;

    protected PageNameMatcher() {
        this.matcher = null;
        this.pageNumber = -1;
        // Takes the first run of exactly five digits followed by a dot in the href; for example,
        // "p00012.jpg" gives 12.
        this.pagePattern = Pattern.compile("(\\d{5})\\.");
        this.imageTypePattern = Pattern.compile("^image/");
    }

    protected final int getPageNumber() {
        return this.pageNumber;
    }

    /**
     * Matches the page number.
     * Returns 1 for the comic layout item, 2 for a numbered image, 0 otherwise.
     */
    protected final int matchEntry(ManifestItem item) {

        // Reset first, so a non-matching item never leaves the previous item's number behind.
        this.pageNumber = -1;

        // Determine page number with pagePattern
        if (item.getMediaType().equals("application/x-ffcomic+xml")) {
            return 1;
        } else {
            this.matcher = this.imageTypePattern.matcher(item.getMediaType());
            if (this.matcher.find()) {
                this.matcher = this.pagePattern.matcher(item.getHref());
                if (this.matcher.find()) {
                    // group(1) is always five digits, so parsing it cannot fail.
                    this.pageNumber = Integer.valueOf(this.matcher.group(1));
                    return 2;
                }
            }
            return 0;
        }
    }

}
