/*
 * Lets the user draw a new unlock pattern on a 3×3 grid of image cells, draw it a second time to
 * confirm it, and stores it encrypted. Touch events that reach the activity are hit-tested against
 * cell rectangles measured after layout. Each newly entered cell appends its digit 1–9 (numbered
 * as in findMiddleCell's grid) to pattern, and a cell jumped over on a straight line is inserted
 * automatically. Each cell also records which earlier cell it links back to, so PatternView can
 * draw the connecting lines. On finger release, step 1 accepts a pattern of at least four cells
 * and step 2 compares the redraw with the first drawing. The final confirmation encrypts the
 * pattern with Blowfish, inserts or updates it in LockDatabase, and finishes with RESULT_OK.
 */
package com.common.srlock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.srlock.list.ItemBounds;
import com.common.srlock.storage.LockDatabase;
import com.common.srlock.util.Blowfish;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * All input state lives in fields shared by the touch handler, the button listener and the inner
 * PatternView; step, firstPattern and released decide how the same finger release or button press
 * is interpreted.
 */
public class ChangePatternActivity extends AppCompatActivity{

    /**
     * 入力の段階（1: 1回目の入力、2: 確認のための2回目の入力）
     */
    private int step = 1;

    /**
     * change_pattern_parts_*の数で、9を定義(3*3)
     */
    private final int cellCount = 9;

    /**
     * change_pattern_draw_layoutの描画領域の上端
     */
    int offsetY = 0;
    /**
     * change_pattern_draw_layoutの描画領域の左端
     */
    int offsetX = 0;
    /**
     * change_pattern_parts_*をImageView型で受け取るための配列
     */
    private ImageView[] cellImages = new ImageView[cellCount];
    /**
     * change_pattern_parts_*の各ターゲットの座標を保持する配列
     */
    private ItemBounds[] cells = new ItemBounds[cellCount];
    /**
     * ユーザが指でスライドして作成したパターンを順に記憶する。
     */
    private String pattern = "";
    /**
     * ユーザが1回目で設定したパスワードを記憶する。
     */
    private String firstPattern = "";
    /**
     * ユーザが新しく設定したパスワードを記憶する。
     */
    private String newPattern = "";
    /**
     * 入力を間違えた状態かどうか（次にセルをタッチした時に表示をリセットする）
     */
    private boolean errorShown = false;
    /**
     * ユーザの指に応じて線を描画・削除を行う
     */
    private ChangePatternActivity.PatternView patternView;
    /**
     * メッセージ表示用のTextViewを保持する。
     */
    private TextView messageView;
    /**
     * lock password database.
     */
    private LockDatabase database;

    /**
     * Container that PatternView is added to; measureRunnable records its on-screen top-left
     * corner as offsetX/offsetY, which turn global cell coordinates into the view's local drawing
     * coordinates.
     */
    private LinearLayout patternLayout;

    /**
     * The left button's action depends on its current label: when it shows the retry text it
     * clears the input, otherwise it closes the screen; it is relabelled to cancel on entering
     * step 2.
     */
    private Button leftButton;
    /**
     * While the right button shows the continue text it advances to step 2; once relabelled OK it
     * saves the pattern. It stays disabled until a release produces an acceptable pattern.
     */
    private Button rightButton;
    /**
     * 描画の開始X座標
     */
    private float lineStartX;
    /**
     * 描画の開始Y座標
     */
    private float lineStartY;
    /**
     * ユーザが指定しているタッチスクリーンのX座標を保持する。
     */
    private float touchX;
    /**
     * ユーザが指定しているタッチスクリーンのY座標を保持する。
     */
    private float touchY;
    /**
     * ユーザが指を離したかどうか。trueの間は指の位置までの線を描画しない。
     */
    private boolean released;
    /**
     * パターンの入力が完了しているかどうか（trueの間はタッチを受け付けない）
     */
    boolean patternComplete;

    /**
     * 直前に指定したセルの番号を取得する。
     * @param tmpPattern 現在のパターン文字列
     * @return パターン文字列の末尾から2文字目のセル番号
     */
    private int lastCell(String tmpPattern) {
        // Takes the second-to-last character because handleTouchCell calls this right after
        // appending the new cell, so the last character is the current cell; e.g. "153" yields 5.
        // Each cell is a single digit 1–9, so one character parses as a whole cell number, and the
        // caller guarantees at least two characters.
        return Integer.valueOf(tmpPattern.substring(tmpPattern.length() - 2, tmpPattern.length() - 1));
    }

    /**
     * セルのドラッグ操作に関する処理
     * @param newCellX タッチ位置のX座標
     * @param newCellY タッチ位置のY座標
     */
    private void handleTouchCell(int newCellX, int newCellY) {
        // Checks every cell against the touch point; a cell counts only the first time it is
        // entered, because isDragging stays true until resetPattern or markWrong clears it.
        for (int tmpCell = 0; tmpCell < cellCount; tmpCell++) {
            if (cells[tmpCell].bounds.contains(newCellX, newCellY)) {
                if (!cells[tmpCell].isDragging()) {
                    // After a wrong attempt, markWrong has already emptied pattern but left the NG
                    // images and line offsets on screen; the first cell touched in the new attempt
                    // clears them, so drawing restarts from a default grid.
                    if (errorShown) {
                        for (int tmpCellItr = 0; tmpCellItr < cellCount; tmpCellItr++) {
                            cellImages[tmpCellItr].setImageDrawable(getResources().getDrawable(R.drawable.d_pattern_default));
                            patternView.setPaintColor(Color.parseColor(getString(R.color.pattern_default)));
                            cells[tmpCellItr].setOffset(0);
                        }
                        errorShown = false;
                        // ACTION_UP set released to true; clearing it lets onDraw show the live
                        // line to the finger again.
                        released = false;
                    }
                    messageView.setText(getString(R.string.change_pattern_layout_text2));
                    // Disabled while drawing; only a successful step 1 release enables it again.
                    leftButton.setEnabled(false);

                    // セル番号は1～9
                    int patternNumber = tmpCell + 1;

                    pattern = appendCell(patternNumber);
                    Animation nowAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.animator.touch_pattern);
                    cellImages[tmpCell].startAnimation(nowAnimation);

                    if (pattern.length() > 1) {
                        int lastNumber = lastCell(pattern);
                        int middleNumber = findMiddleCell(lastNumber, patternNumber);
                        String middleNumberStr = String.valueOf(middleNumber);

                        // middleNumber == 0：今回のセルと直前のセルの間にセルがない場合
                        // pattern.contains(middleNumberStr)：間のセルが既に選択済みの場合
                        if (middleNumber == 0 || pattern.contains(middleNumberStr)) {
                            // The offset holds the 1-based number of the cell this cell's line is
                            // drawn back to, with 0 meaning no line; here the line goes straight
                            // to the previous cell. For example "59" links 9 to 5, and in "213"
                            // the used middle cell 2 is not re-added, so 3 links directly to 1.
                            cells[tmpCell].setOffset(lastNumber);
                        } else {
                            // Example: pattern "1" and a touch on cell 3 gives "13", lastCell 1
                            // and middle 2, which is still unused, so pattern becomes "123". Cell
                            // 2 then links to 1 and cell 3 links to 2, and cell 2 is marked
                            // dragging so it cannot be added a second time.
                            pattern = insertMiddleCell(middleNumber);
                            cellImages[middleNumber - 1].startAnimation(nowAnimation);
                            cells[middleNumber - 1].setOffset(lastNumber);
                            cells[tmpCell].setOffset(middleNumber);
                            cells[middleNumber - 1].setDragging(true);
                        }
                    }
                    // The X start stays in global coordinates while Y is already shifted by
                    // offsetY; PatternView.onDraw subtracts offsetX from the X only, so each
                    // offset is applied exactly once.
                    lineStartX = cells[tmpCell].bounds.centerX();
                    lineStartY = cells[tmpCell].bounds.centerY() - offsetY;
                    // Marking the cell stops the ACTION_MOVE events that keep arriving while the
                    // finger stays inside it from appending the cell again.
                    cells[tmpCell].setDragging(true);
                }
            }
        }
    }

    /**
     * 直前のセルと今回のセルを結ぶ直線上にあるセルの番号を求める。
     * O|O|O
     * O|O|O
     * O|O|O
     * @param lastNumber 直前のセル番号
     * @param patternNumber 今回のセル番号
     * @return 間にあるセル番号（ない場合は0）
     */
    private int findMiddleCell(int lastNumber, int patternNumber) {
        // Returns the cell halfway along a straight horizontal, vertical or diagonal line between
        // two cells of the grid; e.g. 7 to 3 gives 5 and 4 to 6 gives 5. Adjacent pairs and other
        // jumps such as 1 to 6 give 0, and a start at cell 5 always gives 0 because it has no
        // case.
        int midNumber = 0;
        switch (lastNumber) {
            case 1:
                if (patternNumber == 3) {
                    midNumber = 2;
                }
                if (patternNumber == 7) {
                    midNumber = 4;
                }
                if (patternNumber == 9) {
                    midNumber = 5;
                }
                break;
            case 2:
                if (patternNumber == 8) {
                    midNumber = 5;
                }
                break;
            case 3:
                if (patternNumber == 1) {
                    midNumber = 2;
                }
                if (patternNumber == 7) {
                    midNumber = 5;
                }
                if (patternNumber == 9) {
                    midNumber = 6;
                }
                break;
            case 4:
                if (patternNumber == 6) {
                    midNumber = 5;
                }
                break;
            case 6:
                if (patternNumber == 4) {
                    midNumber = 5;
                }
                break;
            case 7:
                if (patternNumber == 1) {
                    midNumber = 4;
                }
                if (patternNumber == 3) {
                    midNumber = 5;
                }
                if (patternNumber == 9) {
                    midNumber = 8;
                }
                break;
            case 8:
                if (patternNumber == 2) {
                    midNumber = 5;
                }
                break;
            case 9:
                if (patternNumber == 1) {
                    midNumber = 5;
                }
                if (patternNumber == 3) {
                    midNumber = 6;
                }
                if (patternNumber == 7) {
                    midNumber = 8;
                }
                break;
        }
        return midNumber;
    }

    /**
     * ユーザが指定したパスワード文字列が4文字以上かどうかの判定
     * @param tmpPattern　ユーザが指定したパスワード文字列
     * @return パスワード文字列のフラグ
     */
    private boolean isLongEnough(String tmpPattern) {
        // Counts characters, which equal cells including auto-inserted middle cells; e.g. dragging
        // 1 to 3 to 9 builds "12369", which has five cells and passes.
        return tmpPattern.length() >= 4;
    }

    /**
     * 指定したセル番号をパスワード文字列に連結
     * @param tmpCell　ユーザが指定したセル番号
     * @return ユーザが指定したセルを連結したパスワード文字列
     */
    private String appendCell(int tmpCell) {
        // Builds from the current pattern field rather than a parameter, so the caller must assign
        // the result back to pattern; e.g. "12" with 5 gives "125".
        StringBuffer tmpPattern = new StringBuffer();
        tmpPattern.append(pattern).append(tmpCell);
        return tmpPattern.toString();
    }

    /**
     *　入力したパスワード文字列の確認
     * @param tmpPattern　ユーザが入力したパスワード文字列
     * @return ユーザが入力した文字列が、一度目に入力した文字列と一致するかどうかのフラグ
     */
    private boolean isConfirmed(String tmpPattern) {
        // Exact string comparison, so the second drawing must visit the same cells in the same
        // order; e.g. "5321" does not confirm "1235".
        return firstPattern.equals(tmpPattern);
    }

    /**
     * スライド中にセルを通過した時、途中のセル番号をパスワード文字列pattern（ユーザが既に指定したセル番号を記憶している）に挿入する。
     * @param middleCellNumber 途中のセル番号
     * @return　middleCellNumberをpatternの最後の文字の前に挿入した文字列
     */
    private String insertMiddleCell(int middleCellNumber) {
        StringBuffer tmpPattern = new StringBuffer();
        // Keeps everything but the last character, adds the middle cell, then re-adds the last
        // character; e.g. "13" with 2 becomes "123". pattern must hold at least one character.
        tmpPattern.append(pattern.substring(0, pattern.length() - 1)).append(middleCellNumber).append(pattern.substring(pattern.length() - 1, pattern.length()));
        return tmpPattern.toString();
    }

    /**
     * class内に共通する変数の決定
     */
    @SuppressLint("NewApi")
    private void initViews() {
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow shown here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // open the lock password database.
        database = new LockDatabase(this);

        // text view for messages to the users.
        messageView = (TextView) findViewById(R.id.change_pattern_text_view);

        // prepare each pattern inner object.
        for (int tmpCell = 0; tmpCell < cellCount; tmpCell++) {
            // The ItemBounds objects must exist before PatternView is attached and before
            // measureRunnable fills their bounds, since onDraw and measureRunnable both read
            // cells[i] directly.
            cells[tmpCell] = new ItemBounds();
        }

        patternView = new ChangePatternActivity.PatternView(this);

        patternLayout = (LinearLayout)findViewById(R.id.change_pattern_draw_layout);
        patternLayout.addView(patternView);

        // Posting defers the measurement until after initViews and onCreate return, so cellImages
        // below is filled by then and the rectangles are read from attached views rather than
        // during onCreate.
        findViewById(R.id.change_pattern_circle_layout).post(measureRunnable);

        // get each pattern inner image view's ID.
        int targetID;

        for (int i = 0; i < cellCount; i++) {
            // IDs are looked up by name, so the layout must define change_pattern_parts_1 to
            // change_pattern_parts_9; index i holds cell number i+1.
            targetID = getResources().getIdentifier("change_pattern_parts_" + (i + 1), "id", getPackageName());
            cellImages[i] = (ImageView) findViewById(targetID);
        }

        // left.
        leftButton = (Button)findViewById(R.id.change_pattern_left_button);
        // Both buttons start disabled; onTouchEvent enables them only after an accepted release.
        leftButton.setEnabled(false);
        leftButton.setOnClickListener(clickListener);

        // right.
        rightButton = (Button)findViewById(R.id.change_pattern_right_button);
        rightButton.setEnabled(false);
        rightButton.setOnClickListener(clickListener);
    }

    /**
     * 指を離した後であれば、入力したパターンと表示を初期状態に戻す。
     */
    private void resetPattern() {
        // The released guard makes this do nothing mid-drag; both callers in clickListener run
        // after ACTION_UP has set released.
        if (released) {
            for (int tmpCell = 0; tmpCell < cellCount; tmpCell++) {
                cellImages[tmpCell].setImageDrawable(getResources().getDrawable(R.drawable.d_pattern_default));
                patternView.setPaintColor(Color.parseColor(getString(R.color.pattern_default)));
                cells[tmpCell].setOffset(0);
                cells[tmpCell].setDragging(false);
            }
            // Zeroing the line start also hides onDraw's live line, whose condition needs both
            // start coordinates above zero.
            lineStartX = lineStartY = touchX = touchY = 0;
            // With patternComplete false, onTouchEvent accepts touches again.
            patternComplete = released = false;
            pattern = "";
            patternView.invalidate();
        }
    }

    /**
     * ユーザがスライド動作に成功した時、選択されたセルと線をOKの表示にする。
     */
    private void markCorrect() {
        // Only dragging cells, those in the current pattern, get the OK image; their dragging
        // flags and offsets stay, so the drawn path remains visible.
        for (int tmpCell = 0; tmpCell < cellCount; tmpCell++) {
            if (cells[tmpCell].isDragging()) {
                cellImages[tmpCell].setImageDrawable(getResources().getDrawable(R.drawable.d_pattern_ok));
                patternView.setPaintColor(Color.parseColor(getString(R.color.pattern_ok)));
            }
        }
        patternView.invalidate();
    }

    /**
     * ユーザがスライド動作を間違えた時、選択されたセルと線をNGの表示にし、入力中のパターンを消去する。
     */
    private void markWrong() {
        // Unlike markCorrect, this clears dragging on every cell and empties pattern, but it keeps
        // the offsets, so the NG path stays drawn until handleTouchCell clears it on the next
        // touch.
        for (int tmpCell = 0; tmpCell < cellCount; tmpCell++) {
            if (cells[tmpCell].isDragging()) {
                cellImages[tmpCell].setImageDrawable(getResources().getDrawable(R.drawable.d_pattern_ng));
                patternView.setPaintColor(Color.parseColor(getString(R.color.pattern_ng)));
            }
            cells[tmpCell].setDragging(false);
        }
        lineStartX = lineStartY = touchX = touchY = 0;
        pattern = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would otherwise find
        // no views.
        setContentView(R.layout.activity_change_pattern);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing on the up arrow still calls super and returns its result.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    Runnable measureRunnable = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            Rect paintBound = new Rect();
            // Records the pattern layout's top-left corner and each cell image's visible rectangle
            // in the same coordinates that onTouchEvent compares raw event positions against.
            patternLayout.getGlobalVisibleRect(paintBound);
            offsetY = paintBound.top;
            offsetX = paintBound.left;
            for (int tmpCell = 0; tmpCell < cellCount; tmpCell++) {
                cellImages[tmpCell].getGlobalVisibleRect(cells[tmpCell].bounds);
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 左右のボタンのクリック処理
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.change_pattern_left_button:
                    // The decision compares the visible label with string resources, so
                    // relabelling either button changes what a click does.
                    if (leftButton.getText().equals(getString(R.string.change_pattern_retry_button_text))) {
                        resetPattern();
                    } else {
                        finish();
                    }
                    break;
                case R.id.change_pattern_right_button:
                    if (rightButton.getText().equals(getString(R.string.change_pattern_continue_button_text))) {
                        // Entering step 2 copies the accepted pattern to firstPattern before
                        // resetPattern empties pattern; swapping these steps would store an empty
                        // first pattern.
                        step = 2;
                        messageView.setText(getString(R.string.change_pattern_layout_text5));
                        leftButton.setText(getString(R.string.change_pattern_cancel_button_text));
                        rightButton.setText(getString(R.string.change_pattern_ok_button_text));
                        rightButton.setEnabled(false);
                        firstPattern = pattern;
                        resetPattern();
                    } else {
                        // In step 2 the right button is enabled only after a confirmed redraw, so
                        // pattern here matches firstPattern.
                        newPattern = pattern;

                        // database
                        try {
                            // encrypt the new pattern and insert or update it.
                            database.open();
                            // An empty string from selectPwNo is treated as no stored row for this
                            // column, so the encrypted pattern is inserted; otherwise the existing
                            // row is updated.
                            String storedPatternNo = database.selectPwNo(new String[] {getString(R.string.db_password_col_2)});
                            String encryptedPattern = Blowfish.encrypt(Blowfish.KEY, newPattern);

                            if (storedPatternNo.equals("")) {
                                database.insertPin(getString(R.string.db_password_col_2), encryptedPattern);
                            } else {
                                database.updatePinText(new String[] {getString(R.string.db_password_col_2)}, encryptedPattern);
                            }

                            database.close();
                        } catch (InvalidKeyException | IllegalBlockSizeException | NoSuchAlgorithmException | UnsupportedEncodingException | BadPaddingException | NoSuchPaddingException e) {
                            // Encryption failures are only logged; the code below still returns
                            // RESULT_OK and finishes.
                            e.printStackTrace();
                        }

                        // 結果を返して終了する。
                        Intent intent = new Intent();
                        // The intent carries no extras; the caller receives only RESULT_OK.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While patternComplete is true, this returns false without calling super, so touches are
        // ignored until resetPattern clears the flag.
        boolean result = false;

        if (!patternComplete) {
            // The finger position is kept for onDraw's live line from the last cell.
            touchX = event.getX();
            touchY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Down and move are handled alike, so the first cell is picked up on contact
                    // and later cells while sliding.
                    handleTouchCell((int) event.getX(), (int) event.getY());
                    patternView.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (step == 1) {
                        // Step 1 checks only the length; the accepted pattern stays in the field
                        // until the continue button copies it to firstPattern.
                        if (isLongEnough(pattern)) {

                            markCorrect();
                            leftButton.setEnabled(true);
                            rightButton.setEnabled(true);
                            messageView.setText(getString(R.string.change_pattern_layout_text3));

                            // Blocks further input so the accepted pattern and its path stay on
                            // screen until a button is used.
                            patternComplete = true;
                        } else {
                            markWrong();
                            leftButton.setEnabled(false);
                            rightButton.setEnabled(false);
                            messageView.setText(getString(R.string.change_pattern_layout_text4));

                            // 間違いを起こした状態のセルの表示をその後も続けるためのフラグ
                            errorShown = true;

                            // patternComplete stays false, so the next touch starts a new attempt
                            // and handleTouchCell clears the NG display.
                            patternComplete = false;
                        }
                    } else if (step == 2) {
                        if (isConfirmed(pattern)) {    // 1回目と2回目のパスワード文字列が一致する時

                            // step2 の操作完了
                            rightButton.setEnabled(true);

                            markCorrect();
                            for (int tmpCell = 0; tmpCell < cellCount; tmpCell++) {
                                // Every cell is flagged dragging, so handleTouchCell would skip
                                // all of them and no cell could be added to the confirmed pattern.
                                cells[tmpCell].setDragging(true);
                            }
                            messageView.setText(getString(R.string.change_pattern_layout_text7));

                            patternComplete = true;
                        } else {
                            rightButton.setEnabled(false);
                            markWrong();
                            messageView.setText(getString(R.string.change_pattern_layout_text6));

                            // 間違いを起こした状態のセルの表示をその後も続けるためのフラグ
                            errorShown = true;

                            patternComplete = false;
                        }
                    }
                    patternView.invalidate();
                    // Set after both branches, which stops the live finger line and lets
                    // resetPattern run; handleTouchCell clears it only after an error, and
                    // resetPattern clears it on a reset.
                    released = true;
                    break;
            }
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * パターンの線を描画するビュー
     */
    class PatternView extends View {
        /**
         * One Paint is shared by every segment, so setPaintColor recolours the whole path at once
         * on the next onDraw.
         */
        Paint paint = new Paint();

        public PatternView(Context context) {
            super(context);
            // Round caps and joins make consecutive segments meet smoothly at the cell centres.
            paint.setColor(Color.parseColor(getString(R.color.pattern_default)));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getResources().getDimension(R.dimen.pattern_stroke_width));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        protected void setPaintColor(int color) { paint.setColor(color); }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {

            // 選択済みのセルの中央同士を線で結び、指を離す前は最後のセルから指の位置までの線も描く。

            for (int i = 0; i < cellCount; i++) {
                // Walks the links recorded by handleTouchCell: each cell with a nonzero offset
                // draws a segment from its centre to the centre of cell number offset, with both
                // ends shifted from global to view-local coordinates by offsetX/offsetY.
                if (cells[i].getOffset() != 0) {
                    int lineStopTo = cells[i].getOffset() - 1;
                    canvas.drawLine(cells[i].bounds.centerX() - offsetX, cells[i].bounds.centerY() - offsetY, cells[lineStopTo].bounds.centerX() - offsetX, cells[lineStopTo].bounds.centerY() - offsetY, paint);
                }
            }
            // The added offsets cancel out, so this tests lineStartX > 0 and lineStartY > 0,
            // meaning a cell has been entered since the last reset; the segment runs from that
            // cell to the finger.
            if (!released && lineStartX + offsetX > offsetX && lineStartY + offsetY > offsetY) {
                canvas.drawLine(lineStartX - offsetX, lineStartY, touchX - offsetX, touchY - offsetY, paint);
            }
        }
    }
}
