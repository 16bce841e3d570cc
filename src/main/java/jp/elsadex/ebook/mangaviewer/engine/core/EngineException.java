/*
 * Unchecked, message-only exception the engine throws when required setup is missing.
 */
package jp.elsadex.ebook.mangaviewer.engine.core;

public final class EngineException extends RuntimeException {
    public EngineException(String message) {
        super(message);
    }
}
