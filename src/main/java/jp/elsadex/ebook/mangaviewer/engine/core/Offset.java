package jp.elsadex.ebook.mangaviewer.engine.core;

/**
 * 2次元の座標オフセット値を格納するデータホルダー
 *
 */
public final class Offset {

    /**
     * x軸成分
     */
    private float x;

    /**
     * y軸成分
     */
    private float y;

    /**
     * デフォルトコンストラクタ
     */
    protected Offset() {
        x = 0;
        y = 0;
    }

    /**
     * X軸成分を取得する
     * 
     * @return float
     *         X軸成分
     */
    protected final float getX() {
        return x;
    }

    /**
     * X軸成分を設定する
     * 
     * @param x
     *        X軸成分
     */
    protected final void setX(float x) {
        this.x = x;
    }

    /**
     * Y軸成分を取得する
     * 
     * @return float
     *         Y軸成分
     */
    protected final float getY() {
        return y;
    }

    /**
     * Y軸成分を設定する
     * 
     * @param y
     *        Y軸成分
     * @return 設定した値
     */
    protected final float setY(float y) {
        this.y = y;
        return y;
    }
}
