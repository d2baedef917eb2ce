/*
 * Shows styled subtitle text in one TextView that Create adds, hidden, to a RelativeLayout. Each
 * AddText call wraps its text in spans built from a CharStyle, appends it to a shared
 * SpannableStringBuilder and sets the whole builder on the view again. SetAlign then moves the
 * view by editing one shared LayoutParams. Create must run first: every other method returns early
 * or does nothing while the view, builder or params are null, and Destroy sets them back to null.
 * Display and Hide only switch visibility, and the start and end timestamps are stored for callers
 * without being read here.
 */
package info.ralletec.inmusic.subtitle;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.ralletec.inmusic.HomeActivity;

public class SubtitleView {
    private static final String TAG = "SubtitleView";

    // 资源绑定
    private Activity activity = null;
    /**
     * Layout whose current size SetAlign uses to turn percentage margins into pixels;
     * UpdateRelativeLayout can swap it without moving the view.
     */
    private RelativeLayout rl = null;
    private RelativeLayout.LayoutParams layoutParams = null;
    private TextView textView = null;

    // 字幕行数据
    private SpannableStringBuilder stringBuilder = null;
    /**
     * Only the getters and setters touch startTS and endTS; showing and hiding never look at them.
     */
    private int startTS = 0;
    private int endTS = 0;

    /**
     * Sets the same defaults as the field initializers, so nothing is drawn until Create runs.
     */
    public SubtitleView(){
        activity = null;
        rl = null;
        layoutParams = null;
        textView = null;
        stringBuilder = null;
        startTS = 0;
        endTS = 0;


    }

    /**
     * Returns false and changes no field when either argument is null; calling it a second time
     * adds a second TextView and keeps a handle only to the new one.
     */
    public boolean Create(HomeActivity activity, RelativeLayout rl){
        if (activity == null || rl == null)
        {
            return false;
        }

        this.activity = activity;
        this.rl = rl;
        // One LayoutParams object is kept for the life of the view; the alignment rules set later
        // stay on it until another alignment on the same axis or Destroy.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView = new TextView(this.activity);
        // Starts GONE, so nothing shows until Display is called.
        textView.setVisibility(View.GONE);
        textView.setLayoutParams(layoutParams);
        this.rl.addView(textView);

        // This one builder is shared by AddText and CleanText until Destroy.
        stringBuilder = new SpannableStringBuilder("");
        textView.setText(stringBuilder);

        Log.d(TAG, "Create");

        return true;
    }

    /**
     * A null layout is ignored; the new layout only changes which width and height SetAlign
     * measures against.
     */
    public void UpdateRelativeLayout(RelativeLayout rl){
        if (rl != null)
        {
            this.rl = rl;
        }
    }
    /**
     * Returns at once when Create never succeeded or Destroy already ran, so a second call does
     * nothing.
     */
    public void Destroy(){
        if (layoutParams == null || stringBuilder == null || textView == null)
        {
            return ;
        }

        // Removed from the layout Create added it to, which UpdateRelativeLayout leaves in place.
        ((ViewGroup) textView.getParent()).removeView(textView);
        textView = null;
        layoutParams = null;
        stringBuilder = null;

        Log.d(TAG, "SubtitleView Destroy");
    }

    /**
     * Display and Hide both do nothing while textView is null, that is before Create or after
     * Destroy.
     */
    public void Display(){
        if (this.textView != null){
            this.textView.setVisibility(View.VISIBLE);
        }
    }
    public void Hide(){
        if (this.textView != null){
            this.textView.setVisibility(View.GONE);
        }
    }

    /**
     * style must not be null, because SetSpan reads its fields directly. The spans apply only to
     * the appended piece, but the alignment in style moves the whole view, so the last AddText
     * decides where all the text sits.
     */
    public void AddText(CharSequence str, CharStyle style)
    {
        if (stringBuilder == null || textView == null)
        {
            return;
        }

        SpannableString sp = new SpannableString(str);
        SetSpan(sp, style);
        stringBuilder.append(sp);
        // The whole builder is set again, so the view shows every piece added since the last
        // CleanText.
        this.textView.setText(stringBuilder);
    }


    /**
     * Empties the text only; alignment rules and margins from earlier AddText calls, the
     * timestamps and the visibility stay as they were.
     */
    public void CleanText()
    {
        if (stringBuilder == null || textView == null)
        {
            return;
        }
        stringBuilder.clear();


        this.textView.setText(null);
    }

    public int getEndTS() {
        return endTS;
    }

    public void setEndTS(int endTS) {
        this.endTS = endTS;
    }

    public int getStartTS() {
        return startTS;
    }

    public void setStartTS(int startTS) {
        this.startTS = startTS;
    }

    /**
     * Every span covers the whole piece and uses SPAN_EXCLUSIVE_EXCLUSIVE, so text appended after
     * it does not take on its style.
     */
    private void SetSpan(SpannableString sp, CharStyle style)
    {
        // Only these five colours get a background span; any other value leaves the piece without
        // one.
        switch(style.bgColor)
        {

            case Color.BLACK:
                sp.setSpan(new BackgroundColorSpan(Color.BLACK),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 0xFF008000: // dark green is shown as bright green
                sp.setSpan(new BackgroundColorSpan(Color.GREEN),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case Color.RED:
                sp.setSpan(new BackgroundColorSpan(Color.RED),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case Color.WHITE:
                sp.setSpan(new BackgroundColorSpan(Color.WHITE),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case Color.BLUE:
                sp.setSpan(new BackgroundColorSpan(Color.BLUE),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;
        }

        // Same mapping as the background; a colour that matches no case keeps the TextView's
        // default text colour.
        switch(style.fgColor)
        {

            case Color.BLACK:
                sp.setSpan(new ForegroundColorSpan(Color.BLACK),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 0xFF008000: // dark green is shown as bright green
                sp.setSpan(new ForegroundColorSpan(Color.GREEN),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case Color.RED:
                sp.setSpan(new ForegroundColorSpan(Color.RED),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case Color.WHITE:
                sp.setSpan(new ForegroundColorSpan(Color.WHITE),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case Color.BLUE:
                sp.setSpan(new ForegroundColorSpan(Color.BLUE),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;
        }

        // Any non-zero flag counts as set.
        if (style.underline != 0){
            sp.setSpan(new UnderlineSpan(),0,sp.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.strikethrough != 0){
            sp.setSpan(new StrikethroughSpan(),0,sp.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // With both flags zero no StyleSpan is added, so the text keeps the view's normal weight
        // and slant.
        if (style.bold != 0 && style.italic != 0){
            sp.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),0,sp.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if (style.bold == 0 && style.italic != 0){
            sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if (style.bold != 0 && style.italic == 0){
            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // When subscript and superscript are both set, neither span is added.
        if (style.subscript != 0 && style.superscript == 0){
            sp.setSpan(new SubscriptSpan(), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if (style.subscript == 0 && style.superscript != 0){
            sp.setSpan(new SuperscriptSpan(),0,sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // undefined and any unknown code add no TypefaceSpan.
        switch (style.typeface){
            case  TypefaceStyle.monospace:
                sp.setSpan(new TypefaceSpan("monospace"), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case TypefaceStyle.serif:
                sp.setSpan(new TypefaceSpan("serif"),0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case TypefaceStyle.sansserif:
                sp.setSpan(new TypefaceSpan("sans-serif"),0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;
        }
        // Always added: a relativeSize of 1 keeps the default size, and 0.5 halves it.
        sp.setSpan(new RelativeSizeSpan(style.relativeSize), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Alignment runs once for each piece and changes the shared LayoutParams of the whole
        // view.
        SetAlign(style);
    }

    private void SetAlign(CharStyle style)
    {
        // Returns early before Create or after Destroy.
        if (layoutParams == null)
        {
            return ;
        }
        // A new alignment replaces the rules that earlier text set on the same axis.
        if (style.align.horizontal != 0) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }
        // A code of 0 keeps the rules set by earlier text; a non-zero code other than 1, 2 or 3
        // clears them above and sets no new one.
        switch(style.align.horizontal){
            case 1: // center
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                break;
            case 2: // left
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                // leftMargin is a percentage of the layout width: width 1280 and leftMargin 10
                // give 1280 * 10 / 100 = 128 px. getWidth returns 0 before the layout is measured,
                // which gives a margin of 0.
                layoutParams.leftMargin = rl.getWidth() * style.leftMargin /100;
                break;
            case 3: // right
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // Right alignment reads the same leftMargin field and negates it: width 1280 and
                // leftMargin -10 give 1280 * -10 * -1 / 100 = 128 px from the right edge.
                layoutParams.rightMargin = rl.getWidth() * style.leftMargin *-1 /100;
                break;
            default:
                break;
        }

        // Clears the vertical rules the same way as the horizontal ones, so each axis can change
        // without touching the other.
        if (style.align.vertical != 0) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        }
        // Vertical codes are 1, 4 and 5; a code of 0 keeps the earlier vertical rules.
        switch(style.align.vertical){
            case 1: // center
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                break;
            case 4: // top
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                // Height 720 and topMargin 5 give 720 * 5 / 100 = 36 px from the top.
                layoutParams.topMargin = rl.getHeight() * style.topMargin/100;
                break;
            case 5: // bottom
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                // Bottom alignment reuses topMargin and negates it: height 720 and topMargin -5
                // give 720 * -5 * -1 / 100 = 36 px above the bottom edge.
                layoutParams.bottomMargin = rl.getHeight() * style.topMargin * -1 /100;
                break;
            default:
                break;

        }

        // Setting the params again makes the view pick up the changed rules and margins.
        textView.setLayoutParams(layoutParams);

    }


}
