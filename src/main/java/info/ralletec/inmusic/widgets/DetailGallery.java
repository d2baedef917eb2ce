/*
 * A Gallery subclass that adds nothing beyond the constructor used for XML inflation.
 */
package info.ralletec.inmusic.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页轮播控件
 *
 */
public class DetailGallery extends Gallery {
	public DetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
