/*
 * Color picking screen built on the base edit screen, with the image area hidden and a grid of
 * color dots as its form. The starting color is the record's color when a record was loaded,
 * otherwise EXTRA_INIT_COLOR. Touching a dot makes it the selection and redraws the grid. OK does
 * not write to the store itself: it returns the selected color, plus the record id if there is
 * one, to the caller in a RESULT_OK Intent before the base finishes the screen.
 */
package jp.zalrevan.dialer.rinsuke.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import jp.zalrevan.dialer.rinsuke.provider.Dialer;

/**
 * カラーダイアラー用編集画面（色選択）
 */
public class EditColorActivity extends EditActivityBase{
    /** 初期表示の色 */
    public static final String EXTRA_INIT_COLOR     = "EXTRA_INIT_COLOR";

    private ColorPickerView mColorPickerView;
    private Dialer          mDialer;

    /*
     * Activityの生成時呼び出される
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDialer = getDialerEdited();

        int color;
        if (mDialer != null)
        {
            // カラーダイアラー編集
            color = mDialer.color;
        }
        else {
            // When the extra is missing, 0 is used, which equals the last palette entry 0x0, so
            // that cell starts out drawn large.
            color = getIntent().getIntExtra(EXTRA_INIT_COLOR, 0);
        }

        mColorPickerView = new ColorPickerView(this, color);
        setChildView(mColorPickerView);

        // 画像は非表示
        setImageVisibility(false);
    }

    /**
     * OKボタン押下時の処理
     * <pre>
     *     編集結果をIntentで返す。
     * </pre>
     */
    protected void onClickOkButton() {
        int color = mColorPickerView.getSelectedColor();

        Intent data = new Intent();

        if (mDialer != null) {
            // The record id is put in the Intent only when a record was loaded; otherwise only the
            // color is returned.
            data.putExtra(EXTRA_RECORD_ID, mDialer.id);
        }
        data.putExtra(EXTRA_COLOR, color);
        setResult(RESULT_OK, data);
    }

    /**
     * カラーパレット選択View
     */
    private static class ColorPickerView extends View {
        /**
         * 4 columns by 7 rows gives 28 cells, one for each COLOR_CODE entry; onDraw and
         * checkTouchPoint both index the array row by row.
         */
        private static final int COLUMN_COUNT = 4;
        private static final int ROW_COUNT = 7;
        private static final int[] COLOR_CODE = {
                0xFF404040, 0xFF808080, 0xFFB0B0B0, 0xFFFFFFFF,
                0xFFFF0000, 0xFFFFCC00, 0xFFFFFF00, 0xFF00FF00,
                0xFF800080, 0xFFFF00FF, 0xFF00FFFF, 0xFF0000FF,
                0xFFFF8080, 0xFFFFDD55, 0xFFCCFF00, 0xFF80FF80,
                0xFFE580FF, 0xFFFF80E5, 0xFF80E5FF, 0xFF8080FF,
                0xFF800000, 0xFF803300, 0xFF806600, 0xFF008000,
                0xFF800066, 0xFF006680, 0xFF000080, 0x0,
        };

        private Point[][] mColorPoint;
        /**
         * These 80-pixel defaults are kept only when the display reports no size; otherwise
         * initCalcFitSize overwrites them before the grid is built.
         */
        private int  CELL_HEIGHT = 80;
        private int  CELL_WIDTH  = 80;
        private int  RADIUS_LARGE = 35;
        private int  RADIUS_SMALL = 15;

        private int  mSelected;

        ColorPickerView (Activity ctx, int selected) {
            super(ctx);

            // DisplayMetricsを生成
            initCalcFitSize(ctx);

            // Selection is held as a color value, not as a cell position; a value that is not in
            // the palette leaves every dot drawn small.
            mSelected = selected;

            mColorPoint = new Point[ROW_COUNT][COLUMN_COUNT];

            // Each point is the center of its cell: with 80-pixel cells, row 1 column 2 is at
            // (2*80+40, 1*80+40) = (200, 120).
            int halfY = CELL_HEIGHT / 2;
            int halfX = CELL_WIDTH / 2;

            for (int y = 0; y < ROW_COUNT; y++) {

                int posY = y * CELL_HEIGHT + halfY;

                for (int x = 0; x < COLUMN_COUNT; x++) {

                    mColorPoint[y][x] = new Point();
                    int posX = x * CELL_WIDTH + halfX;
                    mColorPoint[y][x].set(posX, posY);
                }
            }
        }

        /*
         * フォームサイズを取得・計算する
         */
        private void initCalcFitSize(Activity ctx) {
            DisplayMetrics metrics = new DisplayMetrics();
            ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            if (width > 0 && height > 0) {
                int minSize = Math.min(width, height);

                // 短い辺の10分の1を開き幅にし、1行に4つの色を選択する
                int gapSize = minSize / 10;

                // Cells are square, sized from the shorter screen side. On a 1080x1920 display,
                // minSize is 1080 and the gap is 108, so each cell is 1080/4 - 108 = 162 pixels.
                // That gives a large radius of 81 and a small radius of 40, and the large dot
                // exactly fills its cell.
                CELL_WIDTH = CELL_HEIGHT = (minSize / COLUMN_COUNT) - gapSize;

                RADIUS_LARGE = CELL_WIDTH / 2;
                RADIUS_SMALL = RADIUS_LARGE / 2;
            }
        }

        /*
         * 色表の描画
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int index = 0;
            for (int y = 0; y < ROW_COUNT; y++) {
                for (int x = 0; x < COLUMN_COUNT; x++) {

                    // index runs from 0 to 27 in the same row-by-row order as the COLOR_CODE
                    // table.
                    int color = COLOR_CODE[index];

                    Paint paint = new Paint();

                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color);

                    // Every cell whose value equals mSelected is drawn with the large radius; all
                    // others get the small radius.
                    if (color != mSelected) {
                        // 未選択色は小さい点描画
                        canvas.drawCircle(mColorPoint[y][x].x, mColorPoint[y][x].y, RADIUS_SMALL, paint);
                    }
                    else {
                        // 選択された色は大きめに描画
                        canvas.drawCircle(mColorPoint[y][x].x, mColorPoint[y][x].y, RADIUS_LARGE, paint);
                    }
                    index++;
                }
            }
        }

        /*
         * onMeasure描画
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The measure specs are ignored and the size always fits the grid exactly, for example
            // 648 by 1134 pixels with 162-pixel cells.
            setMeasuredDimension(CELL_WIDTH * COLUMN_COUNT, CELL_HEIGHT * ROW_COUNT); //幅、高さ
        }

        /*
         * タッチイベント (MotionEvent)
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();

            // Only ACTION_DOWN changes the selection; returning true for every event keeps the
            // rest of the gesture coming to this view.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                checkTouchPoint(x, y);
                invalidate();
            }
            return true;
        }

        /*
         * タッチ開始座標の色判定
         */
        private void checkTouchPoint(float posX, float posY) {
            int x,y;
            // Each loop counts the whole cells lying before the touch. With 162-pixel cells, x =
            // 400 stops at column 2 (400 >= 162 and 400 >= 324, but 400 < 486). A touch past the
            // last column or row leaves the count at the limit, and the check below then ignores
            // it.
            for (x = 0; x < COLUMN_COUNT && posX >= CELL_WIDTH * (x+1); x++) {
            }
            for (y = 0; y < ROW_COUNT && posY >= CELL_HEIGHT * (y+1); y++) {
            }
            if (x < COLUMN_COUNT && y < ROW_COUNT) {
                // Row-major index: column 2 of row 1 gives 2 + 4*1 = 6.
                mSelected = COLOR_CODE[x + COLUMN_COUNT * y];
            }
        }

        /*
         * 結果色取得
         */
        public int getSelectedColor() {
            return mSelected;
        }
    }
}
