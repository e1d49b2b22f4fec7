/*
 * Builds the red-packet help text by joining thirteen string resources in order and showing them
 * in one TextView. It then styles that text: the first piece gets an absolute text size of
 * text_size_16, and pieces 3, 5, 7, 9, 11 and 13 are coloured with the blue theme colour. Span
 * offsets come from indexOf on the joined buffer, so each piece is styled at its first occurrence
 * in the full text.
 */
package com.evvozo.driftbottle;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.elmetec.manager.TextManager;
import com.elmetec.manager.TitleManager;

/**
 * 抢红包帮助页面
 */
public class RedPacketHelpActivity extends BaseActivity{

    SpannableStringBuilder builder ;
    Resources rs;
    private StringBuffer sb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_red_packet_help);
        TitleManager.addView(this, R.string.action_bar_red_packet_help);
        rs = getResources();
        TitleManager.setBackgroundRed(this);
        TextView mText = (TextView)findViewById(R.id.red_packet_help_text);
        String red_packet_help1 = rs.getString(R.string.red_packet_help1);
        String red_packet_help2 = rs.getString(R.string.red_packet_help2);
        String red_packet_help3 = rs.getString(R.string.red_packet_help3);
        String red_packet_help4 = rs.getString(R.string.red_packet_help4);
        String red_packet_help5 = rs.getString(R.string.red_packet_help5);
        String red_packet_help6 = rs.getString(R.string.red_packet_help6);
        String red_packet_help7 = rs.getString(R.string.red_packet_help7);
        String red_packet_help8 = rs.getString(R.string.red_packet_help8);
        String red_packet_help9 = rs.getString(R.string.red_packet_help9);
        String red_packet_help10 = rs.getString(R.string.red_packet_help10);
        String red_packet_help11 = rs.getString(R.string.red_packet_help11);
        String red_packet_help12 = rs.getString(R.string.red_packet_help12);
        String red_packet_help13 = rs.getString(R.string.red_packet_help13);
        sb = new StringBuffer();
        sb.append(red_packet_help1)
                .append(red_packet_help2)
                .append(red_packet_help3)
                .append(red_packet_help4)
                .append(red_packet_help5)
                .append(red_packet_help6)
                .append(red_packet_help7)
                .append(red_packet_help8)
                .append(red_packet_help9)
                .append(red_packet_help10)
                .append(red_packet_help11)
                .append(red_packet_help12)
                .append(red_packet_help13);
        mText.setText(sb);
        // The builder wraps the text read back from the view, while span offsets are measured in
        // sb. The two line up only when that text equals sb's content.
        builder = new SpannableStringBuilder(TextManager.getStringByTV(mText));
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(rs.getDimensionPixelSize(R.dimen.text_size_16));
        // If piece 1 is, say, 10 characters long, the size span covers offsets 0 to 10 of the
        // joined text.
        builder.setSpan(span,sb.indexOf(red_packet_help1),sb.indexOf(red_packet_help1)+red_packet_help1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSpan(red_packet_help3);
        setSpan(red_packet_help5);
        setSpan(red_packet_help7);
        setSpan(red_packet_help9);
        setSpan(red_packet_help11);
        setSpan(red_packet_help13);
        // The styled builder replaces the plain text set earlier.
        mText.setText(builder);
        super.onCreate(savedInstanceState);
    }

    /**
     * Colours the first occurrence of textRes within sb. If the same wording appears earlier
     * inside another piece, that earlier spot is coloured instead. textRes must occur in sb, since
     * a missing piece gives a start of -1, which setSpan rejects. It returns the shared builder,
     * which all calls mutate.
     */
    public SpannableStringBuilder setSpan(String textRes){
        ForegroundColorSpan span = new ForegroundColorSpan(rs.getColor(R.color.blue_theme));
        builder.setSpan(span, sb.indexOf(textRes), sb.indexOf(textRes)+textRes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
