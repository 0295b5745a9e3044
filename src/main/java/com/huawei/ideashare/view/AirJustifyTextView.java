/*
 * Draws its text itself, one character at a time, and stretches each line to the full width except
 * the last line of each paragraph, which the alignment attribute places left, center or right.
 * After a text change, onLayout splits the text on newlines and wraps each paragraph by measuring.
 * It also measures a stock TextView with the same text to derive line height and spacing, then
 * grows the bottom padding to fit the extra lines. onDraw uses the lines and line height from that
 * pass.
 */
package com.huawei.ideashare.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.huawei.ideashare.R;

import java.util.ArrayList;
import java.util.List;

public class AirJustifyTextView extends TextView {
    /**
     *对齐方式
     */
    public enum Alignment {
        Justify_LEFT,
        Justify_CENTER,
        Justify_RIGHT
    }

    /**
     *自定义对齐方式
     */
    private Alignment alignment;

    /**
     *原始View控件的高度，包括所有行的字符高度和行间距
     */
    private int textBlockHeight = 0;

    /**
     *文字所占的宽度
     */
    private int viewWidth = 0;

    /**
     *原始View控件的行数
     */
    private int lineCount = 0;

    /**
     * 基准Padding
     */
    private int basePaddingBottom = 0;


    /**
     * 单行高度
     */
    private float lineHeight;

    /**
     * 额外的间距
     */
    private float extraLineSpacing = 0;

    /**
     * 行高比
     */
    private float lineSpacingMultiplier = 1;

    /**
     * Extra space between lines of text
     */
    private float lineSpacingExtra = 0;

    /**
     * 每一行对象
     */
    private List<String> lines = new ArrayList<>();

    /**
     * 每一段末行的索引
     */
    private List<Integer> paragraphEndLines = new ArrayList<>();

    /**
     * Text是否更改
     */
    private boolean textChanged = true;

    /**
     * paddingBottom是否更改
     */
    private boolean paddingAdjusting = false;

    /**
     * 样式
     * @param context   Context参数
     * @param attrs     xml属性支持
     */
    public AirJustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        alignment = Alignment.Justify_LEFT;

        // attrs is dereferenced directly, so it must not be null; the multiplier defaults to 1.0
        // when the attribute is absent.
        lineSpacingMultiplier = attrs.getAttributeFloatValue(
            context.getString(R.string.ideashare_linespacing_head),
            "lineSpacingMultiplier", 1.0f);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.lineSpacingExtra});
        lineSpacingExtra = a.getDimensionPixelSize(0, 0);
        // Taken here as the unadjusted bottom padding that onLayout adds its growth to.
        basePaddingBottom = getPaddingBottom();
        a.recycle();

        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.AirJustifyTextView);
        // 0 gives left, 1 center and 2 right; any other value falls through default into case 0,
        // so left.
        int align = b.getInt(0, 0);
        switch (align) {
            default:
            case 0:
                alignment = Alignment.Justify_LEFT;
                break;
            case 1:
                alignment = Alignment.Justify_CENTER;
                break;
            case 2:
                alignment = Alignment.Justify_RIGHT;
                break;
        }
        b.recycle();
    }

    // 折行
    private void splitIntoLines(Paint paint, String paragraph) {
        // An empty paragraph, as between two consecutive newlines, becomes a single line and
        // returns before its index is recorded as a paragraph end.
        if (paragraph.length() == 0) {
            lines.add("\n");
            return;
        }
        float oneChineseLength = paint.measureText("中");
        // Estimates how many full-width characters fit, e.g. a 300 px width and a 20 px character
        // give seekSize 15, so the first guess takes 16 characters.
        int seekSize = (int) (viewWidth / oneChineseLength);
        int start = 0;
        int curr = seekSize + 1;

        StringBuilder builder = new StringBuilder(paragraph.substring(start, Math.min(curr, paragraph.length())));
        while (curr < paragraph.length()) {
            // Measures start through curr inclusive; if that overflows, the builder, which holds
            // start through curr - 1, is emitted as a line.
            if (paint.measureText(paragraph.substring(start, curr + 1)) > viewWidth) {
                lines.add(builder.toString());
                builder = new StringBuilder();
                // When no more than seekSize characters remain, they become the final line without
                // being measured.
                if (paragraph.length() - curr <= seekSize) {
                    lines.add(paragraph.substring(curr));
                    break;
                } else {
                    start = curr;
                    // Jumps ahead a full estimate: with start 40 and seekSize 15, the builder gets
                    // characters 40 to 54, and after the decrement and increment the next check
                    // measures 40 to 55.
                    curr += seekSize;
                    builder.append(paragraph.substring(start, curr));
                    curr -= 1;
                }
            } else {
                builder.append(paragraph.charAt(curr));
            }
            curr++;
        }
        if (builder.length() > 0) {
            lines.add(builder.toString());
        }
        paragraphEndLines.add(lines.size() - 1);
    }

    /**
     * 测量原始控件的高度和行数
     * @param fullString    初始字符
     * @param fontSize      字体大小
     * @param originViewWidth 控件宽度
     */
    private void measureLayout(String fullString, float fontSize, int originViewWidth) {
        // A throwaway TextView with the same text and pixel size, measured at exactly the content
        // width with unbounded height, gives the stock line count and height.
        TextView textView = new TextView(getContext());
        textView.setText(fullString);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(originViewWidth,
                MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        lineCount = textView.getLineCount();
        textBlockHeight = textView.getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Both gaps, bottom minus descent and ascent minus top, are non-negative, so this size is
        // the text size less the font's outer padding.
        float newTextSize = getTextSize() - (fm.bottom - fm.descent + fm.ascent - fm.top);
        float startY = newTextSize;
        // When this gravity bit is clear, the baseline moves down by half the slack between
        // lineHeight and that size.
        if ((getGravity() & 0x1000) == 0) {
            startY = newTextSize + (lineHeight - newTextSize) / 2;
        }
        int extra = getPaddingTop();
        int extraStartX = getPaddingLeft();
        int padRight = getPaddingRight();
        viewWidth = viewWidth - extraStartX - padRight;
        for (int i = 0; i < lines.size(); i++) {
            // 除段尾行外，每一行两端对齐
            float y = lineHeight * i + startY;
            String currentLine = lines.get(i);
            float startX = extraStartX;
            float extraDistance = viewWidth - textPaint.measureText(currentLine);
            // Spreads the leftover width over the gaps between characters, e.g. a 300 px width,
            // 280 px of text and 11 characters give 20 / 10 = 2 px per gap.
            float extraSpacePerChar = extraDistance / (currentLine.length() - 1);
            // 对每一段末尾行特殊处理
            if (paragraphEndLines.contains(i)) {
                extraSpacePerChar = 0f;
                if (alignment == Alignment.Justify_CENTER) {
                    startX += (extraDistance / 2);
                } else if (alignment == Alignment.Justify_RIGHT) {
                    startX += extraDistance;
                }
            }
            for (int j = 0; j < currentLine.length(); j++) {
                // 逐个画出每个字符
                float charStepX = textPaint.measureText(currentLine.substring(0, j))
                        + j * extraSpacePerChar;
                canvas.drawText(currentLine.substring(j, j + 1), startX + charStepX,
                        y + extraLineSpacing * i + extra, textPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 文本改变时，更新lines
        if (textChanged) {
            viewWidth = getMeasuredWidth();
            String fullString = getText().toString();
            TextPaint textPaint = getPaint();
            lines.clear();
            paragraphEndLines.clear();
            // String.split drops trailing empty strings, so trailing newlines add no lines, while
            // inner blank lines stay as empty paragraphs.
            String[] paragraphs = fullString.split("\\n");
            for (String paragraph : paragraphs) {
                splitIntoLines(textPaint, paragraph);
            }
            measureLayout(fullString, textPaint.getTextSize(),
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight());

            //获取单行高度系数:TextView的真实高度/TextView的原始行数
            lineHeight = (textBlockHeight * 1F) / lineCount;
            //计算行间额外增加的距离,lineSpacingMultiplier和lineSpacingExtra为原始TextView的行距属性
            extraLineSpacing = (lineSpacingMultiplier - 1) * lineHeight + lineSpacingExtra;
            // Extra height for lines beyond the stock count, e.g. 6 own lines against 4 stock ones
            // at 30 + 6 px per line adds 72 px; fewer lines give a negative value that shrinks the
            // padding.
            int curPadding = (int) ((lineHeight + extraLineSpacing) * (lines.size() - lineCount));
            //更改控件高度(也就是调整控件的paddingBottom值,通过直接setPadding,不影响其他paddingXX属性)
            paddingAdjusting = true;
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                basePaddingBottom + curPadding);
            // Cleared so later layout passes reuse these lines until setText sets the flag again.
            textChanged = false;
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (!paddingAdjusting) {
            basePaddingBottom = bottom;
        }
        paddingAdjusting = false;
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        textChanged = true;
        super.setText(text, type);
    }
}
